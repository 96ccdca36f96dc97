/*
 * Stand-in for MPAndroidChart's data set (not served here), under the short names the charts call:
 * a list of entries and how to draw them. H0 colours, x value text size, c0 value text colour, J0
 * value typeface, I0 whether values are drawn.
 */
package t3;

import android.graphics.Color;
import android.graphics.Typeface;

import com.github.mikephil.charting.data.Entry;

import java.util.Collections;
import java.util.List;

public class d_2<T extends Entry> {
    private final List<T> entries;
    private List<Integer> colors = Collections.singletonList(Color.BLUE);
    private float valueTextSize = 10f;
    private int valueTextColor = Color.BLACK;
    private Typeface valueTypeface;
    private boolean drawValues = true;

    public d_2(List<T> entries, String label) {
        this.entries = entries;
    }

    public List<T> getEntries() {
        return entries;
    }

    public void H0(List<Integer> colors) {
        this.colors = colors;
    }

    public int getColor(int index) {
        return colors.get(index % colors.size());
    }

    public void x(float size) {
        this.valueTextSize = size;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }

    public void c0(int color) {
        this.valueTextColor = color;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }

    public void J0(Typeface typeface) {
        this.valueTypeface = typeface;
    }

    public void I0(boolean enabled) {
        this.drawValues = enabled;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }
}
