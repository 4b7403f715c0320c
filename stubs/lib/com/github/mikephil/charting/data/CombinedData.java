/* Stand-in for the MPAndroidChart chart library (not available here): only the members this project calls. */
package com.github.mikephil.charting.data;

/** The bar data and the line data drawn together. */
public class CombinedData {
    /**
     * MPAndroidChart also takes scatter, candle and bubble data.
     */
    private BarData barData;
    private LineData lineData;

    public void setData(BarData data) { this.barData = data; }
    public void setData(LineData data) { this.lineData = data; }
    public BarData getBarData() { return barData; }
    public LineData getLineData() { return lineData; }
}
