/*
 * Marker for an MPAndroidChart bar chart that shows a bill book transaction's count and formatted
 * amount in a coloured card at the highlighted bar. refreshContent() fills the text and colours
 * and stores the bar's index in the text view's tag; getOffset() and getOffsetForDrawingAtPoint()
 * read that tag to place the marker differently for the first bar, the bar at lastIndex and all
 * others. Entries with a zero amount get transparent text and card.
 */
package com.rentebex.view.widgets.chart;

import android.content.Context;
import android.graphics.Color;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.rentebex.R;
import com.rentebex.controller.AppController;
import com.rentebex.model.billbook.BillBookTransaction;
import com.rentebex.utils.AyoUtils;
import com.rentebex.utils.DebugLogger;
import com.rentebex.view.widgets.textview.CustomTextView;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.MPPointF;

public class AyoMarkerView extends MarkerView implements IMarker
{
    private CustomTextView contentView;
    private CardView cardContainer;
    /**
     * Index compared with each entry's stored index to pick the last-bar placement.
     */
    private int lastIndex;
    /**
     * Built on the first getOffset() call and reused afterwards, so entries seen later do not
     * change it.
     */
    private MPPointF offset;

    public AyoMarkerView(Context context, int layoutResource, int lastIndex)
    {
        super(context, layoutResource);
        this.contentView = findViewById(R.id.content_ayo_marker);
        this.cardContainer = findViewById(R.id.card_ayo_marker_container);
        this.lastIndex = lastIndex;
    }

    // callbacks every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, com.github.mikephil.charting.highlight.Highlight highlight)
    {
        // Entries without BillBookTransaction data give null and skip the text and colour update,
        // though the view is still invalidated.
        BillBookTransaction billBookTransaction = (BillBookTransaction) e.getData();
        if (billBookTransaction != null && e instanceof BarEntry)
        {
            String content = billBookTransaction.getTotalTrx() + " " + AppController.getInstance().getString(R.string.bill_book_view_transactions)
                    + " \u2022 " + AyoUtils.formatLongAmount(billBookTransaction.getTotalAmount());

            contentView.setText(content);
            // The bar index is stored as the tag for getOffset() and getOffsetForDrawingAtPoint(), which read it back as an
            // int; it must be set here before either runs.
            contentView.setTag(billBookTransaction.getIndex());

            if (billBookTransaction.getTotalAmount() == 0)
            {
                contentView.setTextColor(ContextCompat.getColor(getContext(), R.color.transparent));
                cardContainer.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
            }
            else
            {
                // The colour code must be a string Color.parseColor accepts, such as a hex colour,
                // or this call throws.
                cardContainer.setCardBackgroundColor(Color.parseColor(billBookTransaction.getColorCode()));
                contentView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            }
        }
        invalidate();
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset()
    {
        if (offset == null)
        {
            DebugLogger.logWarning(AyoMarkerView.class, "getOffset");
            int index = (int) contentView.getTag();

            if (index == 0)
            {
                // For a 300 px wide, 60 px tall marker the first bar gives (-100, -70): two thirds
                // of the card lies right of the point and its bottom edge sits 10 px above it.
                offset = new MPPointF(-(getWidth() / 3), -(getHeight() + 10));
            }
            else if (index == lastIndex)
            {
                // The last bar shifts a full width plus 20 px left, e.g. -320 for a 300 px marker.
                offset = new MPPointF(-(getWidth() + 20), -(getHeight() + 10));
            }
            else
            {
                // Any other bar is centred horizontally on the point.
                offset = new MPPointF(-(getWidth() / 2), -(getHeight() + 10));
            }
        }
        return offset;
    }

    @Override
    public MPPointF getOffsetForDrawingAtPoint(float posX, float posY)
    {
        // The superclass's result is not used; the returned point depends only on the tag and the
        // view size.
        super.getOffsetForDrawingAtPoint(posX, posY);
        int index = (int) contentView.getTag();

        // Recomputed on every draw, and the last bar here shifts three quarters of the width left:
        // 300 - 300 / 4 gives -225 for a 300 px marker.
        return index == 0 ? new MPPointF(-(getWidth() / 3), -(getHeight() + 10))
                : (index == lastIndex ? new MPPointF(-(getWidth() - getWidth() / 4), -(getHeight() + 10))
                : new MPPointF(-(getWidth() / 2), -(getHeight() + 10)));
    }
}
