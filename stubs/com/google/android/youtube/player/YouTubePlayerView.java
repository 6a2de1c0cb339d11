// Stand-in for the YouTube Android Player API (not served on Maven Central): the player view. YouTube's video service is not
// available, so the player it hands out holds the loaded video id and reports loading and start,
// but plays nothing.
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {
    private String videoId;
    private YouTubePlayer.PlayerStateChangeListener stateListener;

    public YouTubePlayerView(Context context) {
        super(context);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignores the key and always reports success, never onInitializationFailure.
     */
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        final YouTubePlayer player = new YouTubePlayer() {
            @Override
            public void loadVideo(String id) {
                videoId = id;
                if (stateListener != null) {
                    // Loading and loaded are reported at once on the caller's thread, and
                    // onAdStarted and onVideoEnded are never called.
                    stateListener.onLoading();
                    stateListener.onLoaded(id);
                }
            }

            @Override
            public void play() {
                if (videoId != null && stateListener != null) {
                    stateListener.onVideoStarted();
                }
            }

            @Override
            public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
                stateListener = listener;
            }
        };
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationSuccess(this, player, false));
    }

    public String getVideoId() {
        return videoId;
    }
}
