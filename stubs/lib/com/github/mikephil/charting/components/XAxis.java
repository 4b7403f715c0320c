/* Stand-in for the MPAndroidChart chart library (not available here): only the members this project calls. */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    /**
     * MPAndroidChart also has bottom and inside positions.
     */
    public enum XAxisPosition { TOP }

    /** The labels are always drawn along the top. */
    public void setPosition(XAxisPosition position) { }
}
