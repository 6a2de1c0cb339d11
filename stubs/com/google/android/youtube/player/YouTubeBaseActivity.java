// Stand-in for the YouTube Android Player API (not served on Maven Central): the activity base that hosts a YouTubePlayerView.
package com.google.android.youtube.player;

import android.app.Activity;

/**
 * Manages no player lifecycle.
 */
public class YouTubeBaseActivity extends Activity {
}
