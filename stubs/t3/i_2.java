/*
 * Stand-in for MPAndroidChart's line data set (not served here), under the short names the rate
 * history calls: the points of a line and how it is drawn. T0 line width, W0 circle colour, V0
 * circle hole colour, R0 whether it is filled, S0 the fill, Q0 whether circles are drawn.
 */
package t3;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

public class i_2 extends d_2<Entry> {
    private float lineWidth = 1f;
    private int circleColor = Color.BLUE;
    private int circleHoleColor = Color.WHITE;
    private boolean drawFilled;
    private Drawable fillDrawable;
    private boolean drawCircles = true;

    public i_2(List<Entry> entries, String label) {
        super(entries, label);
    }

    public void T0(int width) {
        this.lineWidth = width;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void W0(int color) {
        this.circleColor = color;
    }

    public void V0(int color) {
        this.circleHoleColor = color;
    }

    public void R0(boolean filled) {
        this.drawFilled = filled;
    }

    public boolean isDrawFilledEnabled() {
        return drawFilled;
    }

    public void S0(Drawable drawable) {
        this.fillDrawable = drawable;
    }

    public Drawable getFillDrawable() {
        return fillDrawable;
    }

    public void Q0(boolean enabled) {
        this.drawCircles = enabled;
    }
}
