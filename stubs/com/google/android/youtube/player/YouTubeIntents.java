// Stand-in for the YouTube Android Player API (not served on Maven Central): asks whether an installed app can play a YouTube video.
package com.google.android.youtube.player;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class YouTubeIntents {
    public static boolean canResolvePlayVideoIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:"));
        return context.getPackageManager().resolveActivity(intent, 0) != null;
    }
}
