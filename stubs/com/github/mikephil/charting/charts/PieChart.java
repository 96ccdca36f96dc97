/*
 * Stand-in for MPAndroidChart (not served here): draws each entry as a slice in its data set's
 * colours, with its label and its formatted value beside the slice.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

/**
 * Draws the first data set's slices clockwise from the top, with labels, optional values and a
 * white hole.
 */
public class PieChart extends Chart<PieData> {
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    private boolean usePercentValues;
    private int entryLabelColor = Color.WHITE;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHoleRadius(float percent) {
        this.holeRadius = percent;
    }

    public float getHoleRadius() {
        return holeRadius;
    }

    /**
     * Stored only; no translucent ring is drawn as in MPAndroidChart.
     */
    public void setTransparentCircleRadius(float percent) {
        this.transparentCircleRadius = percent;
    }

    /**
     * Never read when drawing: values reach the formatter raw, not as MPAndroidChart's percentages
     * of the total.
     */
    public void setUsePercentValues(boolean enabled) {
        this.usePercentValues = enabled;
    }

    public void setEntryLabelColor(int color) {
        this.entryLabelColor = color;
    }

    private RectF circle() {
        float radius = Math.min(getWidth(), getHeight() - getExtraTopOffset()) / 2f - dp(48);
        float cx = getWidth() / 2f, cy = getExtraTopOffset() + (getHeight() - getExtraTopOffset()) / 2f;
        return new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
    }

    @Override
    protected void drawData(Canvas canvas) {
        PieDataSet set = data.getDataSets().get(0);
        float total = 0;
        for (PieEntry e : set.getEntries()) total += e.getValue();
        RectF oval = circle();
        float angle = -90;
        for (int i = 0; i < set.getEntries().size(); i++) {
            PieEntry e = set.getEntries().get(i);
            float sweep = total > 0 ? e.getValue() / total * 360f : 0;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getColor(i));
            canvas.drawArc(oval, angle, sweep, true, paint);
            double middle = Math.toRadians(angle + sweep / 2);
            boolean outside = set.getXValuePosition() == PieDataSet.ValuePosition.OUTSIDE_SLICE;
            float labelRadius = oval.width() / 2 + (outside ? dp(16) : -dp(32));
            float lx = oval.centerX() + (float) Math.cos(middle) * labelRadius;
            float ly = oval.centerY() + (float) Math.sin(middle) * labelRadius;
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(dp(12));
            paint.setColor(entryLabelColor);
            canvas.drawText(e.getLabel(), lx, ly, paint);
            if (set.isDrawValuesEnabled()) {
                String value = data.getValueFormatter() != null
                        ? data.getValueFormatter().getFormattedValue(e.getValue(), e) : String.valueOf(e.getValue());
                paint.setTextSize(dp(set.getValueTextSize()));
                paint.setColor(set.getValueTextColor());
                canvas.drawText(value, oval.centerX() + (float) Math.cos(middle) * oval.width() / 4,
                        oval.centerY() + (float) Math.sin(middle) * oval.width() / 4, paint);
            }
            angle += sweep;
        }
        if (holeRadius > 0) {
            paint.setColor(Color.WHITE);
            canvas.drawCircle(oval.centerX(), oval.centerY(), oval.width() / 2 * holeRadius / 100f, paint);
        }
    }

    /**
     * Always null: a tap finds no slice, whereas MPAndroidChart highlights the tapped slice.
     */
    @Override
    protected Entry entryAt(float x, float y, float[] position) {
        return null;
    }
}
