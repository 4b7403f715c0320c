/*
 * Chart value formatter that always shows grouping separators and exactly two decimals, e.g.
 * 1234.5 becomes "1,234.50".
 */
package app.api;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.text.DecimalFormat;

public class DecimalValueFormatter extends ValueFormatter {
    public DecimalFormat format = new DecimalFormat("###,###,##0.00");
    @Override
    public String getFormattedValue(float value) {
        return format.format(value);
    }
}
