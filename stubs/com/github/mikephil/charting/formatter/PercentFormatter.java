/*
 * Stand-in for MPAndroidChart's percent formatter (not served here): a value as a percentage, 75 as
 * "75.0 %".
 */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;

public class PercentFormatter implements IValueFormatter {
    @Override
    public String getFormattedValue(float value, Entry entry) {
        return String.format("%.1f %%", value);
    }
}
