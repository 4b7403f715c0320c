/* Stand-in for the MPAndroidChart chart library (not available here): only the members this project calls. */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

public class AxisBase extends ComponentBase {
    protected boolean drawLabels = true;
    protected ValueFormatter valueFormatter;
    protected Float axisMinimum;
    protected Float axisMaximum;

    /** No grid is drawn. */
    public void setDrawGridLines(boolean enabled) { }
    public void setDrawLabels(boolean enabled) { this.drawLabels = enabled; }
    public boolean isDrawLabelsEnabled() { return drawLabels; }
    public void setValueFormatter(ValueFormatter formatter) { this.valueFormatter = formatter; }
    public ValueFormatter getValueFormatter() { return valueFormatter; }
    public void setAxisMinimum(float min) { this.axisMinimum = min; }
    public void setAxisMaximum(float max) { this.axisMaximum = max; }
    /** null until set: the chart then follows its data. */
    public Float getAxisMinimum() { return axisMinimum; }
    /**
     * In MPAndroidChart both getters return a primitive float, never null.
     */
    public Float getAxisMaximum() { return axisMaximum; }
}
