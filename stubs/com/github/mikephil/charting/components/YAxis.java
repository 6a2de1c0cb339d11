// Stand-in for MPAndroidChart (not served on Maven Central): a y axis.
package com.github.mikephil.charting.components;

/**
 * Settings are only stored here; no axis is laid out or drawn from them.
 */
public class YAxis extends AxisBase {
    private float spaceTop = 10f;
    private float spaceBottom = 10f;
    private float minWidth;
    private float zeroLineWidth = 1f;

    public void setSpaceTop(float percent) {
        this.spaceTop = percent;
    }

    public void setSpaceBottom(float percent) {
        this.spaceBottom = percent;
    }

    public void setMinWidth(float minWidth) {
        this.minWidth = minWidth;
    }

    public void setZeroLineWidth(float width) {
        this.zeroLineWidth = width;
    }
}
