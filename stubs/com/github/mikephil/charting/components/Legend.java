// Stand-in for MPAndroidChart (not served on Maven Central): the chart legend.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
