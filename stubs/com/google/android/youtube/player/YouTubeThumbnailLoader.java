// Stand-in for the YouTube Android Player API (not served on Maven Central): sets the video whose thumbnail a view shows.
package com.google.android.youtube.player;

public class YouTubeThumbnailLoader {
    private final YouTubeThumbnailView view;
    private boolean released;

    YouTubeThumbnailLoader(YouTubeThumbnailView view) {
        this.view = view;
    }

    /**
     * Loads no image; it only records the id on the view.
     */
    public void setVideo(String videoId) {
        if (!released) {
            view.setVideoId(videoId);
        }
    }

    /** A released loader sets no more videos. */
    public void release() {
        released = true;
    }
}
