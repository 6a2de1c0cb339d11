/*
 * Shows up to five recent property entries as tappable rows in a horizontal scroll view and
 * reports the chosen PropertyHistory to a PropertySelectListener. initView builds the inner row
 * container once, and setUpData fills it, hiding the whole view when there is nothing to show.
 */
package com.rentebex.view.widgets.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.rentebex.R;
import com.rentebex.model.firebase.property.PropertyHistory;
import com.rentebex.view.widgets.textview.CustomTextView;

import java.util.ArrayList;
import java.util.List;

public class HorizontalPropertyView extends HorizontalScrollView {

    private Context mContext;
    private LinearLayout container;
    private PropertySelectListener listener;

    public HorizontalPropertyView(final Context context) {
        this(context, null, 0);
    }

    public HorizontalPropertyView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalPropertyView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        this.mContext = context;
        initView();
    }

    /**
     * The container is built in code rather than inflated, and it is the scroll view's only child.
     */
    private void initView() {
        container = new LinearLayout(mContext);
        LinearLayout.LayoutParams containerParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        container.setLayoutParams(containerParam);
        container.setOrientation(LinearLayout.HORIZONTAL);
        addView(container);
    }

    /**
     * A null or empty list hides the whole view but leaves earlier rows in the container; the
     * listener is stored either way.
     */
    public void setUpData(ArrayList<PropertyHistory> historyArrayList, final PropertySelectListener listener) {
        this.listener = listener;
        if (historyArrayList == null || historyArrayList.size() == 0) {
            this.setVisibility(GONE);
        } else {

            // More than five entries are trimmed in place, so the caller's list keeps only its
            // first five; for example, eight entries become entries 0 to 4.
            if (historyArrayList.size() > 5) {
                List<PropertyHistory> temp = new ArrayList<>();
                for (int i = 0; i < historyArrayList.size(); i++) {
                    if (i < 5) {
                        temp.add(historyArrayList.get(i));
                    }
                }
                historyArrayList.clear();
                historyArrayList.addAll(temp);
            }

            this.setVisibility(VISIBLE);
            container.removeAllViews();
            for (PropertyHistory item : historyArrayList) {
                // Inflated with this view as parent only to get layout params, then added to the
                // container.
                LinearLayout view = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.property_history_view, this, false);
                CustomTextView propertyNameView = (CustomTextView) view.findViewById(R.id.tv_property_name);
                CustomTextView unitDetailsView = (CustomTextView) view.findViewById(R.id.tv_unit_details);

                propertyNameView.setText(item.getPropertyName());
                // Example: tower "A", floor "3" and unit "12" show as "A • 3 • 12".
                unitDetailsView.setText(item.getTowerName() + " \u2022 " + item.getFloorName() + " \u2022 " + item.getUnitName());

                view.setTag(item);

                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PropertyHistory historyItem = (PropertyHistory) v.getTag();
                        // Reads the field rather than the parameter, so a later setUpData call
                        // with an empty list still changes which listener the remaining rows
                        // report to.
                        HorizontalPropertyView.this.listener.onPropertySelected(historyItem);
                    }
                });

                container.addView(view);

            }
        }
    }

    public interface PropertySelectListener {
        void onPropertySelected(PropertyHistory history);
    }
}
