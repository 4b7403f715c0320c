package app.api;

import f.j.a.a.f.f_2;

import java.text.DecimalFormat;

public class DecimalValueFormatter extends f_2 {
    /**
     * The pattern always prints two decimals with grouping. For example 1234.5f becomes
     * "1,234.50", using the default locale's symbols.
     */
    public DecimalFormat format = new DecimalFormat("###,###,##0.00");
    @Override
    public String d(float value) {
        return format.format(value);
    }
}
