/*
 * Shows categories as a list of clickable name labels and forwards a tap to an
 * OnCategoryLabelClickListener with the tapped HomeCategory. setCategories swaps the list that
 * getItemCount and binding read, then redraws every row.
 */
package com.rentebex.view.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.rentebex.R;
import com.rentebex.model.category.HomeCategory;
import com.rentebex.view.widgets.textview.CustomTextView;

import java.util.List;

public class CategoryLabelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity mActivity;
    private List<HomeCategory> allCategories;
    private List<HomeCategory> displayedCategories;

    private OnCategoryLabelClickListener itemClickListener;

    public CategoryLabelAdapter(Activity activity, List<HomeCategory> categories, OnCategoryLabelClickListener listener) {
        this.mActivity = activity;
        allCategories = categories;
        displayedCategories = categories;
        itemClickListener = listener;
    }

    public void setCategories(List<HomeCategory> categories) {
        // The list is kept by reference, not copied, so changes the caller makes to it later
        // appear after the next notify.
        displayedCategories = categories;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public CategoryLabelViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_layout_category_label, parent, false);
        return new CategoryLabelViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        CategoryLabelViewHolder categoryLabelViewHolder = (CategoryLabelViewHolder) holder;
        categoryLabelViewHolder.getNameText().setText(displayedCategories.get(position).getName());
        // The listener is set again on each bind and looks the category up by the holder's
        // position at click time, so inserts or removals after binding still resolve to the label
        // the user sees.
        categoryLabelViewHolder.getRootView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClickListener.onCategoryItemClicked(displayedCategories.get(holder.getAdapterPosition()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return displayedCategories.size();
    }

    private class CategoryLabelViewHolder extends RecyclerView.ViewHolder {
        private CustomTextView nameText;
        private View rootView;

        public CategoryLabelViewHolder(View v) {
            super(v);
            nameText = (CustomTextView) v.findViewById(R.id.ctv_category_name);
            // Clicks are attached to this container, found by id inside the inflated row, not to
            // the row view itself.
            rootView = v.findViewById(R.id.rl_category_label_root_view_container);
        }

        public CustomTextView getNameText() {
            return nameText;
        }

        public View getRootView() {
            return rootView;
        }
    }

    /**
     * Receives the category whose label was tapped, looked up from the displayed list.
     */
    public interface OnCategoryLabelClickListener {
        void onCategoryItemClicked(HomeCategory hc);
    }
}
