/* Stand-in for the MPAndroidChart chart library (not available here): only the members this project calls. */
package com.github.mikephil.charting.data;

import java.util.Arrays;
import java.util.List;

public class ChartData<T extends DataSet<?>> {
    protected final List<T> dataSets;

    @SafeVarargs
    public ChartData(T... dataSets) {
        // Fixed-size, unlike MPAndroidChart's growable list.
        this.dataSets = Arrays.asList(dataSets);
    }

    public List<T> getDataSets() { return dataSets; }
}
