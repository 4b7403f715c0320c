/* Stand-in for the MPAndroidChart chart library (not available here): only the members this project calls. */
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.Typeface;

public class ComponentBase {
    protected boolean enabled = true;
    protected int textColor = Color.BLACK;
    protected Typeface typeface;
    protected float textSize = 10f;

    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public boolean isEnabled() { return enabled; }
    public void setTextColor(int color) { this.textColor = color; }
    public int getTextColor() { return textColor; }
    public void setTypeface(Typeface typeface) { this.typeface = typeface; }
    public Typeface getTypeface() { return typeface; }
    /**
     * The size is kept as given, while MPAndroidChart clamps it to 6–24 and stores it in pixels.
     */
    public void setTextSize(float size) { this.textSize = size; }
    public float getTextSize() { return textSize; }
}
