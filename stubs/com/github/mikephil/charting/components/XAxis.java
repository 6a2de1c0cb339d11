// Stand-in for MPAndroidChart (not served on Maven Central): the x axis.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    /**
     * Only BOTTOM_INSIDE exists here, and it is the default; the library also has TOP, BOTTOM,
     * BOTH_SIDED and TOP_INSIDE and defaults to TOP.
     */
    public enum XAxisPosition {
        BOTTOM_INSIDE
    }

    private XAxisPosition position = XAxisPosition.BOTTOM_INSIDE;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }
}
