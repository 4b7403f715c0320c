/* Stand-in for the MPAndroidChart chart library (not available here): only the members this project calls. */
package com.github.mikephil.charting.components;

/**
 * Never drawn, unlike MPAndroidChart's default legend.
 */
public class Legend extends ComponentBase {
}
