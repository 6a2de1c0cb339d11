package com.rentebex.view.decoration;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Custom RecyclerView adapter interface that must be implemented to provide headers for sticky headers
 *
 * To provide headers, the adapter should do all the following
 *      1. Create the corresponding view holder using {@link #createHeaderViewHolder(ViewGroup)}
 *      2. Render the header using {@link #bindHeader(RecyclerView.ViewHolder, int)}
 *      3. Provide the decoration with a unique ID corresponding for a particular header using {@link #getHeaderId(int)}
 *      (Uses this to enable/disable drawing specific headers e.g. in case of group title headers)
 */
public interface StickyHeaderAdapter<T extends RecyclerView.ViewHolder> {

    /**
     * Returns the header id for the item at the given position.
     *
     * @param position the item position
     * @return the header id
     */
    long getHeaderId(int position);

    /**
     * Creates a new header ViewHolder.
     *
     * @param parent the header's view parent
     * @return a view holder for the created view
     */
    T createHeaderViewHolder(ViewGroup parent);

    /**
     * Updates the header view to reflect the header data for the item at the given position.
     *
     * @param viewHolder the header view holder
     * @param position the header's item position
     */
    void bindHeader(T viewHolder, int position);

}
