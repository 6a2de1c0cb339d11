// Stand-in for MPAndroidChart (not served on Maven Central): what the chart reads from a bar data set.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.MPPointF;

public interface IBarDataSet {
    int getEntryCount();

    BarEntry getEntryForIndex(int index);

    int getColor(int index);

    MPPointF getIconsOffset();

    void setIconsOffset(MPPointF offset);
}
