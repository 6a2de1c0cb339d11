// Stand-in for MPAndroidChart (not served on Maven Central): a list of bar entries with their colours and drawing settings.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.MPPointF;

import java.util.List;

public class BarDataSet implements IBarDataSet {
    private List<BarEntry> entries;
    private String label;
    private int[] colors = {Color.GRAY};
    private int highLightAlpha = 120;
    private boolean drawValues = true;
    private MPPointF iconsOffset = new MPPointF(0, 0);

    public BarDataSet(List<BarEntry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public void setColors(int... colors) {
        this.colors = colors;
    }

    public void setHighLightAlpha(int alpha) {
        this.highLightAlpha = alpha;
    }

    /**
     * The stub chart never draws values over bars, so this flag has no effect here, unlike the
     * library.
     */
    public void setDrawValues(boolean enabled) {
        this.drawValues = enabled;
    }

    @Override
    public int getEntryCount() {
        return entries.size();
    }

    @Override
    public BarEntry getEntryForIndex(int index) {
        return entries.get(index);
    }

    @Override
    public int getColor(int index) {
        return colors[index % colors.length];
    }

    @Override
    public MPPointF getIconsOffset() {
        return iconsOffset;
    }

    @Override
    public void setIconsOffset(MPPointF offset) {
        this.iconsOffset = offset;
    }
}
