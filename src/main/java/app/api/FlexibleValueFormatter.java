/*
 * Chart value formatter with grouping separators that drops trailing zero decimals.
 */
package app.api;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.text.DecimalFormat;

 public class FlexibleValueFormatter extends ValueFormatter {
    public DecimalFormat format = new DecimalFormat("###,###,##0");

    /**
     * Fraction limits override the pattern's none: 1234.5 gives "1,234.5", 3.0 gives "3", and
     * 0.456 rounds to "0.46".
     */
    public FlexibleValueFormatter() {
        format.setMinimumFractionDigits(0);
        format.setMaximumFractionDigits(2);
    }

    @Override
    public String getFormattedValue(float value) {
        return format.format(value);
    }
}
