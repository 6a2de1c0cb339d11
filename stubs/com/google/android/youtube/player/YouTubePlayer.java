// Stand-in for the YouTube Android Player API (not served on Maven Central): the player and its callbacks.
package com.google.android.youtube.player;

/**
 * Only loadVideo, play and setPlayerStateChangeListener exist here.
 */
public interface YouTubePlayer {
    void loadVideo(String videoId);

    void play();

    void setPlayerStateChangeListener(PlayerStateChangeListener listener);

    interface Provider {
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult error);
    }

    interface PlayerStateChangeListener {
        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason reason);
    }

    /**
     * Has no constants, so onError can receive only null.
     */
    enum ErrorReason {
    }
}
