/* Stand-in for the MPAndroidChart chart library (not available here): only the members this project calls. */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

/** One series: its entries, colours and value labels. */
public class DataSet<T extends Entry> {
    protected final List<T> entries;
    /**
     * MPAndroidChart starts with a different default colour.
     */
    protected int[] colors = {Color.BLUE};
    protected boolean drawValues = true;
    protected ValueFormatter valueFormatter = new ValueFormatter();
    protected float valueTextSize = 10f;
    protected int valueTextColor = Color.BLACK;

    public DataSet(List<T> entries, String label) {
        // Copies the entries and drops the label, while MPAndroidChart keeps the caller's list and
        // the label.
        this.entries = new ArrayList<>(entries);
    }

    public int getEntryCount() { return entries.size(); }
    public T getEntryForIndex(int index) { return entries.get(index); }
    public void setColor(int color) { this.colors = new int[]{color}; }
    public void setColors(int... colors) { this.colors = colors.clone(); }
    /** Colours repeat entry by entry. */
    public int getColor(int index) { return colors[index % colors.length]; }
    public void setDrawValues(boolean enabled) { this.drawValues = enabled; }
    public boolean isDrawValuesEnabled() { return drawValues; }
    public void setValueFormatter(ValueFormatter formatter) { this.valueFormatter = formatter; }
    public ValueFormatter getValueFormatter() { return valueFormatter; }
    public void setValueTextSize(float size) { this.valueTextSize = size; }
    public float getValueTextSize() { return valueTextSize; }
    public void setValueTextColor(int color) { this.valueTextColor = color; }
    public int getValueTextColor() { return valueTextColor; }

    public float getXMin() {
        float min = Float.MAX_VALUE;
        for (T e : entries) min = Math.min(min, e.getX());
        return min;
    }

    public float getXMax() {
        float max = -Float.MAX_VALUE;
        for (T e : entries) max = Math.max(max, e.getX());
        return max;
    }

    public float getYMax() {
        float max = -Float.MAX_VALUE;
        for (T e : entries) max = Math.max(max, e.getY());
        return max;
    }
}
