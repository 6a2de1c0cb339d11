/*
 * Keeps each product filter tag's checked state in the tag objects themselves, plus a running
 * count of checked tags. Checking or unchecking "All" sets every tag the same way. Unchecking any
 * other tag while "All" is checked first clears "All", and when the count falls to zero everything
 * is cleared through "All".
 */
package com.rentebex.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.rentebex.R;
import com.rentebex.listeners.StatusChangeListener;
import com.rentebex.model.products.ProductFilterTag;
import com.rentebex.view.widgets.textview.CustomTextView;

import java.util.List;

/**
 * Checkbox list of product filter tags. The tag at index 0 is treated as the "All" tag, and every
 * toggle is reported to the listener with billerId and billerPosition.
 */
public class ProductFilterAdapter extends BaseAdapter {

    private List<ProductFilterTag> tags;
    private StatusChangeListener listener;
    private String billerId;
    private int billerPosition;
    /**
     * Counts checked tags including "All"; countSelectedTags seeds it in the constructor and
     * onTagToggled keeps it in step.
     */
    private int selectedCount = 0;
    private Context mContext;

    @Override public Object getItem(int position) {
        return getTagAt(position);
    }

    public ProductFilterAdapter(Context context, List<ProductFilterTag> tags, StatusChangeListener listener, String billerId, int billerPosition) {
        this.tags = tags;
        this.listener = listener;
        this.billerId = billerId;
        this.billerPosition = billerPosition;
        this.mContext = context;
        countSelectedTags();
    }

    @Override public int getCount() {
        return tags.size();
    }

    public ProductFilterTag getTagAt(int position) {
        return tags.get(position);
    }

    /**
     * Every row reports id 0.
     */
    @Override public long getItemId(int position) {
        return 0;
    }

    @Override public View getView(final int position, View convertView, ViewGroup parent) {
        final FilterViewHolder holder;
        // Rows are reused through the holder stored in the view's tag; each bind rewrites the
        // title, checkbox and placeholder so nothing carries over.
        if (convertView == null) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_product_filter, null);
            holder = new FilterViewHolder(view);
            convertView = view;
            convertView.setTag(holder);
        } else {
            holder = (FilterViewHolder) convertView.getTag();
        }

        holder.titleView.setText(getTagAt(position).getTag());
        holder.getCheckBox().setTag(getTagAt(position).getTag());
        holder.getCheckBox().setChecked(getTagAt(position).isTagStatus());

        // Only the last row shows the placeholder view.
        if (position == tags.size() - 1) {
            holder.getPlaceholderView().setVisibility(View.VISIBLE);
        } else {
            holder.getPlaceholderView().setVisibility(View.GONE);
        }

        // A new listener is set on each bind so it captures the current position; the checkbox is
        // toggled first and its new state is what gets reported.
        holder.getRowContainer().setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                holder.getCheckBox().toggle();
                onTagToggled(holder.getCheckBox().isChecked(), position, getTagAt(position).getTag());
            }
        });

        return convertView;
    }

    private void onTagToggled(boolean isChecked, int position, String tag) {
        //WHEN ALL IS TOGGLED
        if (tag.equalsIgnoreCase(getAllTagLabel())) {
            setAllTagStatus(isChecked);
            selectedCount = isChecked ? tags.size() : 0;
            //WHEN ANY OTHER TAGS ARE TOGGLED
        } else {

            // Unchecking a tag while "All" is checked also takes "All" out of the count, tells the
            // listener "All" was unchecked with a final false argument, and clears its status.
            // E.g. with four tags all checked (count 4), unchecking one drops the count to 3 here
            // and to 2 below.
            if (!isChecked && tags.get(0).isTagStatus()) {
                selectedCount = isChecked ? (selectedCount + 1) : (selectedCount - 1);
                listener.onStatusChanged(isChecked, 0, billerId, getAllTagLabel(), billerPosition, false);
                tags.get(0).setTagStatus(false);
                notifyDataSetChanged();
            }

            selectedCount = isChecked ? (selectedCount + 1) : (selectedCount - 1);
            // With nothing left checked, a recursive call unchecks "All", clearing every tag,
            // setting the count to 0 and reporting "All". E.g. with only tag A checked (count 1),
            // unchecking A reaches 0 here, so the listener hears about "All" before A. Checking a
            // tag never re-checks "All".
            if (selectedCount <= 0) {
                onTagToggled(false, 0, getAllTagLabel());
            }
        }
        // The toggled tag is reported last, after any "All" change above.
        listener.onStatusChanged(isChecked, position, billerId, tag, billerPosition, true);
    }

    private void setAllTagStatus(boolean status) {
        for (int i = 0; i < tags.size(); i++) {
            tags.get(i).setTagStatus(status);
        }
        notifyDataSetChanged();
    }

    /**
     * Adds one for each checked tag to the count, which starts at zero.
     */
    private void countSelectedTags() {
        for (int i = 0; i < tags.size(); i++) {
            selectedCount = tags.get(i).isTagStatus() ? (selectedCount + 1) : selectedCount;
        }
    }

    private class FilterViewHolder {
        private CustomTextView titleView;
        private CheckBox checkBox;
        private LinearLayout rowContainer;
        private CustomTextView placeholderView;

        FilterViewHolder(View itemView) {
            this.titleView = (CustomTextView) itemView.findViewById(R.id.ctv_tag_title);
            this.checkBox = (CheckBox) itemView.findViewById(R.id.ckb_biller_selection);
            this.rowContainer = (LinearLayout) itemView.findViewById(R.id.rl_filter_row_container);
            this.placeholderView = (CustomTextView) itemView.findViewById(R.id.ctv_placeholder_view);
        }

        public LinearLayout getRowContainer() {
            return rowContainer;
        }

        public CustomTextView getPlaceholderView() {
            return placeholderView;
        }

        public CheckBox getCheckBox() {
            return checkBox;
        }
    }

    /**
     * The label is read from resources on each call.
     */
    private String getAllTagLabel() {
        return mContext.getString(R.string.product_filter_tag_all);
    }
}
