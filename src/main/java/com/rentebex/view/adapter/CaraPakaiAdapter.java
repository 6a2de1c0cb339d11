/*
 * Lists how-to-use entries as rows with a title and a YouTube video thumbnail, and opens the video
 * in the standalone YouTube player when a row is tapped. Each thumbnail view gets one
 * YouTubeThumbnailLoader, kept in thumbnailLoaders: binding a view without one starts initialize,
 * and onInitializationSuccess stores the new loader and loads the video named by the view's tag.
 * Since initialization is asynchronous, the tag written during binding is what links a view to the
 * video it should show once its loader arrives.
 */
package com.rentebex.view.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.rentebex.R;
import com.rentebex.model.others.extradata.CaraPakai;
import com.rentebex.view.widgets.ImageView.NetworkImageView;
import com.rentebex.view.widgets.textview.CustomTextView;
import com.crashlytics.android.Crashlytics;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeIntents;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.google.android.youtube.player.YouTubeThumbnailView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CaraPakaiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements YouTubeThumbnailView.OnInitializedListener {

    private Activity mActivity;
    private List<CaraPakai.CaraPakaiData> items;
    /**
     * Keyed by the thumbnail view instance, so a recycled row finds its loader again; entries are
     * only added or replaced, never removed here.
     */
    private Map<View, YouTubeThumbnailLoader> thumbnailLoaders;

    public CaraPakaiAdapter(Activity activity, List<CaraPakai.CaraPakaiData> objects) {
        this.mActivity = activity;
        this.items = objects;
        thumbnailLoaders = new HashMap<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_how_to_use, parent, false);
        HowToUseViewHolder viewHolder = new HowToUseViewHolder(v);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HowToUseViewHolder viewHolder = (HowToUseViewHolder) holder;

        final CaraPakai.CaraPakaiData item = items.get(position);

        viewHolder.titleText.setText(item.getTitle());
        // Set before initialize because onInitializationSuccess reads this tag later; if the row
        // is rebound before initialization ends, the latest video id is the one loaded.
        viewHolder.videoThumbnail.setTag(item.getVideoId());
        // A recycled view that already has a loader reuses it; otherwise the view initializes and
        // the tag set just before decides which video the loader shows.
        YouTubeThumbnailLoader existingLoader = thumbnailLoaders.get(viewHolder.videoThumbnail);
        if (existingLoader != null) {
            existingLoader.setVideo(item.getVideoId());
        } else {
            viewHolder.videoThumbnail.initialize("YOUR_YOUTUBE_API_KEY", this);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private class HowToUseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private CustomTextView titleText;
        private NetworkImageView thumbnailImage;
        private YouTubeThumbnailView videoThumbnail;

        private HowToUseViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            titleText = (CustomTextView) view.findViewById(R.id.ctv_title_how_to_use);
            thumbnailImage = (NetworkImageView) view.findViewById(R.id.iv_how_to_use);
            videoThumbnail = (YouTubeThumbnailView) view.findViewById(R.id.yttv_how_to_use);
        }

        @Override
        public void onClick(View v) {
            // The position is read at click time, so it reflects the row's current place in the
            // list rather than the one it was bound at.
            final CaraPakai.CaraPakaiData item = items.get(this.getAdapterPosition());
            // If no app can handle the play intent, the tap does nothing.
            if(YouTubeIntents.canResolvePlayVideoIntent(mActivity)) {
                try {
                    Intent videoIntent = YouTubeStandalonePlayer.createVideoIntent(mActivity, "YOUR_YOUTUBE_API_KEY", item.getVideoId());
                    mActivity.startActivity(videoIntent);
                } catch(ActivityNotFoundException e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
            }
        }
    }

    @Override
    public void onInitializationSuccess(YouTubeThumbnailView youTubeThumbnailView, final YouTubeThumbnailLoader thumbnailLoader) {
        YouTubeThumbnailLoader previousLoader = thumbnailLoaders.put(youTubeThumbnailView, thumbnailLoader);
        // A different loader already stored for this view is released, so only the newest one
        // stays attached to it.
        if (previousLoader != null && previousLoader != thumbnailLoader) {
            previousLoader.release();
        }
        thumbnailLoader.setVideo((String) youTubeThumbnailView.getTag());
    }

    /**
     * Nothing is stored on failure, so the next bind of this view finds no loader and calls
     * initialize again.
     */
    @Override
    public void onInitializationFailure(YouTubeThumbnailView youTubeThumbnailView, YouTubeInitializationResult errorReason) {
    }
}
