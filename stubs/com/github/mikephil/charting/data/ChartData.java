/*
 * Stand-in for MPAndroidChart (not served here): the data sets one chart draws. t sets the value
 * formatter, v the value text size and u the value text colour of every set.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.IValueFormatter;

import java.util.Arrays;
import java.util.List;

import t3.d_2;

public class ChartData<T extends d_2<?>> {
    private final List<T> dataSets;
    private IValueFormatter valueFormatter;

    @SafeVarargs
    public ChartData(T... dataSets) {
        this.dataSets = Arrays.asList(dataSets);
    }

    public List<T> getDataSets() {
        return dataSets;
    }

    public void t(IValueFormatter formatter) {
        this.valueFormatter = formatter;
    }

    public IValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public void v(float size) {
        for (T set : dataSets) set.x(size);
    }

    public void u(int color) {
        for (T set : dataSets) set.c0(color);
    }
}
