// Stand-in for MPAndroidChart (not served on Maven Central): a bar chart view that keeps its data and
// settings, draws each bar as a solid rectangle, and reports a tapped bar to its listener and marker.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public class BarChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Description description = new Description();
    private BarData data;
    private IMarker marker;
    private OnChartValueSelectedListener listener;
    private boolean pinchZoom = true;
    private boolean doubleTapToZoom = true;
    private boolean drawMarkers = true;
    private boolean fitBars;
    private BarEntry selected;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public BarData getBarData() {
        return data;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public void setMarker(IMarker marker) {
        this.marker = marker;
    }

    public void setDrawMarkers(boolean enabled) {
        this.drawMarkers = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        this.pinchZoom = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        this.doubleTapToZoom = enabled;
    }

    public void setFitBars(boolean enabled) {
        this.fitBars = enabled;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    private IBarDataSet firstSet() {
        return data == null || data.getDataSets().isEmpty() ? null : data.getDataSets().get(0);
    }

    private float maxY(IBarDataSet set) {
        float max = 0;
        for (int i = 0; i < set.getEntryCount(); i++) {
            max = Math.max(max, set.getEntryForIndex(i).getY());
        }
        return max;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        IBarDataSet set = firstSet();
        if (set == null || set.getEntryCount() == 0) {
            return;
        }
        // Unlike the library, which places bars by their x value, this draws only the first data
        // set, with one bar per index. On a view 300 px wide with 3 entries and bar width 0.85,
        // each slot is 100 px and bar 0 spans 7.5 to 92.5.
        float slot = getWidth() / (float) set.getEntryCount();
        float max = maxY(set);
        for (int i = 0; i < set.getEntryCount(); i++) {
            BarEntry entry = set.getEntryForIndex(i);
            // Heights scale to the largest y. Axes, legend, description, values and fitBars are
            // neither drawn nor used here.
            float top = max <= 0 ? getHeight() : getHeight() - getHeight() * entry.getY() / max;
            float inset = slot * (1 - data.getBarWidth()) / 2;
            paint.setColor(set.getColor(i));
            canvas.drawRect(i * slot + inset, top, (i + 1) * slot - inset, getHeight(), paint);
            if (entry == selected && drawMarkers && marker != null) {
                marker.draw(canvas, i * slot + slot / 2, top);
            }
        }
    }

    /** A tap selects the bar under it, or clears the selection when there is none. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        IBarDataSet set = firstSet();
        // Only ACTION_UP acts, so pinch and double-tap zoom never happen whatever their settings.
        // A second tap on the selected bar selects it again, where the library clears the
        // highlight.
        if (event.getAction() != MotionEvent.ACTION_UP || set == null || set.getEntryCount() == 0) {
            return true;
        }
        int index = (int) (event.getX() / (getWidth() / (float) set.getEntryCount()));
        if (index < 0 || index >= set.getEntryCount()) {
            selected = null;
            if (listener != null) {
                listener.onNothingSelected();
            }
        } else {
            selected = set.getEntryForIndex(index);
            Highlight highlight = new Highlight(selected.getX(), selected.getY(), 0);
            if (marker != null) {
                marker.refreshContent(selected, highlight);
            }
            if (listener != null) {
                listener.onValueSelected(selected, highlight);
            }
        }
        invalidate();
        return true;
    }
}
