/*
 * Plays one video whose id and title arrive as JSON in the launching intent, and returns a result
 * when playback finishes. onCreate binds the views, then parses the data and builds the player
 * callback, then starts player initialization; loadVideo depends on both earlier steps. Once the
 * player is ready it loads and plays the video, and the end-of-video callback sets a result and
 * finishes. Close and title taps only go back, so that path sets no result.
 */
package com.rentebex.view.activity.others;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.rentebex.R;
import com.rentebex.model.user.segment.SegmentData;
import com.rentebex.view.widgets.textview.CustomTextView;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.google.gson.Gson;

public class YoutubeActivity extends YouTubeBaseActivity {

    /**
     * Set true only by the end callback, so the returned extra is true whenever a result is set.
     */
    private boolean videoEnded = false;
    private CustomTextView titleText;
    private YouTubePlayer youTubePlayer;
    private YouTubePlayerView playerView;
    private SegmentData segmentData;
    private YouTubePlayer.OnInitializedListener onInitializedListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Below API 26 the screen is locked to portrait.
        if (Build.VERSION.SDK_INT < 26) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_youtube_video);

        initViews();
        initData();
        loadVideo();
    }

    private void initData() {
        // The JSON extra is keyed by the SegmentData class name; Gson returns null when that extra
        // is missing.
        segmentData = new Gson().fromJson(getIntent().getStringExtra(SegmentData.class.getName()), SegmentData.class);
        onInitializedListener = new YouTubePlayer.OnInitializedListener() {
            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean b) {
                youTubePlayer = player;
                // Loading and playback start as soon as the player is ready; every other player
                // event and an initialization failure are ignored.
                player.loadVideo(segmentData.getVideoId());
                player.play();
                youTubePlayer.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {
                    @Override
                    public void onVideoEnded() {
                        videoEnded = true;
                        returnVideoResult();
                    }

                    @Override
                    public void onLoading() {

                    }

                    @Override
                    public void onLoaded(String s) {

                    }

                    @Override
                    public void onAdStarted() {

                    }

                    @Override
                    public void onVideoStarted() {

                    }

                    @Override
                    public void onError(YouTubePlayer.ErrorReason errorReason) {

                    }
                });
            }

            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {

            }
        };
    }

    private void initViews() {
        playerView = findViewById(R.id.youtube_player);
        titleText = findViewById(R.id.tv_title_broker_cara_pakai);
        findViewById(R.id.iv_close_broker_cara_pakai).setOnClickListener(this::onCloseClicked);
        titleText.setOnClickListener(this::onTitleClicked);
    }

    private void onCloseClicked(View view) {
        onBackPressed();
    }

    private void onTitleClicked(View view) {
        onBackPressed();
    }

    private void loadVideo() {
        playerView.initialize("YOUR_YOUTUBE_API_KEY", onInitializedListener);
        titleText.setText(segmentData.getVideoTitle());
    }

    private void returnVideoResult() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("youtube_back_intent", videoEnded);
        // The caller gets RESULT_OK with youtube_back_intent set to true only when the video runs
        // to its end.
        setResult(RESULT_OK, returnIntent);
        finish();
    }
}
