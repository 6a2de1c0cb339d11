// Stand-in for the YouTube Android Player API (not served on Maven Central): sets the video whose thumbnail a view shows.
package com.google.android.youtube.player;

public class YouTubeThumbnailLoader {
    private final YouTubeThumbnailView view;

    YouTubeThumbnailLoader(YouTubeThumbnailView view) {
        this.view = view;
    }

    public void setVideo(String videoId) {
        view.setVideoId(videoId);
    }
}
