package com.rentebex.view.decoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

/**
 * A decoration for drawing "sticky" headers in a RecyclerView.
 *
 * <p>
 * An adapter must implement the {@link StickyHeaderAdapter} interface in order to provide the headers.
 * </p>
 *
 * <p>
 * <h3>Recommendations</h3>
 * <p>
 * For the smoothest scrolling experience, make sure to call {@link #clearCache()} whenever the underlying data changes (see
 * {@link java.util.Observer}, {@link RecyclerView.Adapter#notifyDataSetChanged()}, etc.). However, make sure that the data has actually changed
 * before invalidating the cache or else there will be unnecessary work. Some apps may have to invalidate more frequently than others, but the
 * header views should typically be re-bound to their data every time the adapter rebinds views. This can also be accomplished by clearing the
 * decoration's cache when the adapter's bind method is called, but without touching the RecyclerView instance.
 * </p>
 *
 * <h3>Notes</h3>
 *
 * <p>
 * Headers are cached by header id; a cached header is only rebuilt after {@link #clearCache()} has been called.
 * </p>
 *
 * <p>
 * There are no limitations for the types of child views that are allowed, but headers must be <b>opaque</b> in order to hide the items behind
 * them. If using a transparent or partly transparent header, then the top part of the item would be partially visible when the header is
 * displayed at the bottom end of the view (this would look weird).
 * </p>
 */
public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {

    private StickyHeaderAdapter adapter;

    /**
     * Keyed by header id. A header is bound once, with the position of the first item that asks
     * for it, and is rebound only after clearCache.
     */
    private Map<Long, RecyclerView.ViewHolder> headerCache;
    /**
     * When true, getHeaderHeight returns 0. No space is then reserved above groups, and headers
     * are drawn over the items.
     */
    private boolean overlayHeaders = false;

    public StickyHeaderDecoration(StickyHeaderAdapter adapter) {
        this(adapter, false);
    }

    public StickyHeaderDecoration(StickyHeaderAdapter adapter, boolean overlayHeaders) {
        this.adapter = adapter;
        this.headerCache = new HashMap<>();
        this.overlayHeaders = overlayHeaders;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int adapterPosition = parent.getChildAdapterPosition(view);
        int headerHeight = 0;

        // Only the first item of a group that has a header id gets top space equal to the header
        // height. Items at NO_POSITION get none.
        if (adapterPosition != RecyclerView.NO_POSITION && hasHeaderId(adapterPosition) && isFirstInGroup(adapterPosition)) {
            View header = getHeaderViewHolder(parent, adapterPosition).itemView;
            headerHeight = getHeaderHeight(header);
        }

        outRect.set(0, headerHeight, 0, 0);
    }

    /**
     * Position 0 always starts a group. Any other item starts one when its id differs from the
     * previous item's.
     */
    private boolean isFirstInGroup(int pos) {
        if (pos == 0) {
            return true;
        } else {
            long headerId = adapter.getHeaderId(pos - 1);
            long currentId = adapter.getHeaderId(pos);
            return headerId != currentId;
        }
    }

    /**
     * Clears the header view cache. Headers will be recreated and rebound on list scroll after this method has been called.
     */
    public void clearCache() {
        headerCache.clear();
    }

    private boolean hasHeaderId(int itemPosition) {
        // NO_ID marks an item without a header.
        return adapter.getHeaderId(itemPosition) != RecyclerView.NO_ID;
    }

    /**
     * The header view must carry layout params, since its width and height are read here. Width is
     * the parent's exact width minus padding. Height is unspecified, so the header takes its own
     * height. It is laid out at 0,0 because drawing translates the canvas instead.
     */
    private RecyclerView.ViewHolder getHeaderViewHolder(RecyclerView parent, int adapterPosition) {
        final long key = adapter.getHeaderId(adapterPosition);

        if (headerCache.containsKey(key)) {
            return headerCache.get(key);
        } else {
            final RecyclerView.ViewHolder holder = adapter.createHeaderViewHolder(parent);
            final View header = holder.itemView;

            adapter.bindHeader(holder, adapterPosition);

            // Header views are measured and laid out here and kept in this decoration's own cache,
            // they are not recycled by the RecyclerView.

            int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getMeasuredWidth(), View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getMeasuredHeight(), View.MeasureSpec.UNSPECIFIED);

            int childWidth = ViewGroup.getChildMeasureSpec(widthSpec, parent.getPaddingLeft() + parent.getPaddingRight(), header.getLayoutParams().width);
            int childHeight = ViewGroup.getChildMeasureSpec(heightSpec, parent.getPaddingTop() + parent.getPaddingBottom(), header.getLayoutParams().height);

            header.measure(childWidth, childHeight);
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());

            headerCache.put(key, holder);

            return holder;
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Keep track of the previous header view and make sure there is at most one rendered per section.
        long previousHeaderId = -1;

        final int childCount = parent.getChildCount();
        for (int layoutPos = 0; layoutPos < childCount; layoutPos++) {
            final View child = parent.getChildAt(layoutPos);
            final int adapterPos = parent.getChildAdapterPosition(child);

            if (adapterPos != RecyclerView.NO_POSITION && hasHeaderId(adapterPos)) {
                long headerId = adapter.getHeaderId(adapterPos);

                if (headerId != previousHeaderId) {
                    previousHeaderId = headerId;
                    View headerView = getHeaderViewHolder(parent, adapterPos).itemView;

                    c.save();

                    final int left = child.getLeft();
                    final int top = getHeaderOffset(parent, child, headerView, adapterPos, layoutPos);

                    c.translate(left, top);

                    headerView.setTranslationX(left);
                    headerView.setTranslationY(top);

                    headerView.draw(c);

                    c.restore();
                }
            }
        }
    }

    /**
     * Below the top child, a header sits directly above its group's first item. For the top child,
     * it sticks at 0 until the next group pushes it up. Example: a child at y=30 with a 100 px
     * header gives -70, clamped to 0.
     */
    private int getHeaderOffset(RecyclerView parent, View child, View headerView, int adapterPos, int layoutPos) {
        int headerHeight = getHeaderHeight(headerView);

        int childTop = (int) child.getY() - headerHeight;

        int offset;

        if (layoutPos == 0) {
            final int count = parent.getChildCount();
            final long currentId = adapter.getHeaderId(adapterPos);
            // find next view with header and compute the offscreen push if needed
            for (int i = 1; i < count; i++) {
                int adapterPosHere = parent.getChildAdapterPosition(parent.getChildAt(i));

                if (adapterPosHere != RecyclerView.NO_POSITION) {
                    long nextId = adapter.getHeaderId(adapterPosHere);

                    if (nextId != currentId) {
                        final View next = parent.getChildAt(i);

                        // Example of the push: the next group's first item at y=150, with both
                        // headers 100 tall, gives 150-(100+100) = -50. The current header is then
                        // drawn 50 px above the top.
                        final int nextPosition = (int) next.getY() - (headerHeight + getHeaderViewHolder(parent, adapterPosHere).itemView.getHeight());

                        if (nextPosition < 0) {
                            return nextPosition;
                        } else {
                            break;
                        }
                    }
                }
            }

            offset = Math.max(0, childTop);
        } else {
            offset = childTop;
        }

        return offset;
    }

    private int getHeaderHeight(View headerView) {
        if (overlayHeaders) {
            return 0;
        } else {
            return headerView.getHeight();
        }
    }
}
