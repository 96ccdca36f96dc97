/*
 * Stand-in for MPAndroidChart (not served here): what an axis draws and how it labels values. Under
 * the short names the rate history calls: H axis line colour, F grid colour, G granularity, K the
 * value formatter.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public class AxisBase extends ComponentBase {
    private int axisLineColor = Color.GRAY;
    private int gridColor = Color.GRAY;
    private float granularity = 1f;
    private IAxisValueFormatter valueFormatter;

    public void H(int color) {
        this.axisLineColor = color;
    }

    public void F(int color) {
        this.gridColor = color;
    }

    public void G(float granularity) {
        this.granularity = granularity;
    }

    public void K(IAxisValueFormatter formatter) {
        this.valueFormatter = formatter;
    }

    /** The label of a value: the formatter's, or the number itself. */
    public String label(float value) {
        return valueFormatter == null ? String.valueOf(value) : valueFormatter.getFormattedValue(value, this);
    }
}
