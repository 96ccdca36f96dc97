/*
 * Stand-in for MPAndroidChart (not served here): draws each line data set as a polyline scaled to
 * the view port (filled below when asked), the first and last x labels, and the y range.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

public class LineChart extends BarLineChartBase<LineData> {
    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private float[] bounds() {
        float[] b = {Float.MAX_VALUE, -Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE};
        for (LineDataSet set : data.getDataSets()) {
            for (Entry e : set.getEntries()) {
                b[0] = Math.min(b[0], e.getX());
                b[1] = Math.max(b[1], e.getX());
                b[2] = Math.min(b[2], e.getY());
                b[3] = Math.max(b[3], e.getY());
            }
        }
        return b;
    }

    private float[] point(Entry e, float[] b) {
        float left = offsets[0], top = offsets[1], right = getWidth() - offsets[2], bottom = getHeight() - offsets[3];
        float x = b[1] > b[0] ? left + (e.getX() - b[0]) / (b[1] - b[0]) * (right - left) : (left + right) / 2;
        // The y range is the data's own minimum and maximum, so the line touches the top and
        // bottom of the view port; MPAndroidChart by default pads the axis range by ten percent at
        // each end.
        float y = b[3] > b[2] ? bottom - (e.getY() - b[2]) / (b[3] - b[2]) * (bottom - top) : (top + bottom) / 2;
        return new float[] {x, y};
    }

    @Override
    protected void drawData(Canvas canvas) {
        float[] b = bounds();
        for (LineDataSet set : data.getDataSets()) {
            List<Entry> entries = set.getEntries();
            if (entries.isEmpty()) continue;
            Path line = new Path();
            for (int i = 0; i < entries.size(); i++) {
                float[] p = point(entries.get(i), b);
                if (i == 0) line.moveTo(p[0], p[1]); else line.lineTo(p[0], p[1]);
            }
            if (set.isDrawFilledEnabled() && set.getFillDrawable() != null) {
                Path fill = new Path(line);
                fill.lineTo(point(entries.get(entries.size() - 1), b)[0], getHeight() - offsets[3]);
                fill.lineTo(point(entries.get(0), b)[0], getHeight() - offsets[3]);
                fill.close();
                canvas.save();
                canvas.clipPath(fill);
                set.getFillDrawable().setBounds(0, 0, getWidth(), getHeight());
                set.getFillDrawable().draw(canvas);
                canvas.restore();
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(set.getLineWidth());
            paint.setColor(set.getColor(0));
            canvas.drawPath(line, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(dp(10));
        if (getXAxis().isEnabled() && getXAxis().getTextColor() != Color.TRANSPARENT) {
            float y = getXAxis().getPosition() == XAxis.XAxisPosition.BOTTOM ? getHeight() - dp(2) : dp(10);
            paint.setColor(getXAxis().getTextColor());
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(getXAxis().label(b[0]), offsets[0], y, paint);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(getXAxis().label(b[1]), getWidth() - offsets[2], y, paint);
        }
        // Only the left axis gets labels, as raw float text; this stub never draws the right axis,
        // which MPAndroidChart draws when enabled, and it skips the formatting the library applies
        // to axis values.
        if (getAxisLeft().isEnabled()) {
            paint.setColor(getAxisLeft().getTextColor());
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(String.valueOf(b[3]), offsets[0], offsets[1] + dp(10), paint);
            canvas.drawText(String.valueOf(b[2]), offsets[0], getHeight() - offsets[3] - dp(2), paint);
        }
    }

    @Override
    protected Entry entryAt(float x, float y, float[] position) {
        float[] b = bounds();
        Entry nearest = null;
        for (LineDataSet set : data.getDataSets()) {
            for (Entry e : set.getEntries()) {
                float[] p = point(e, b);
                if (nearest == null || Math.abs(p[0] - x) < Math.abs(position[0] - x)) {
                    nearest = e;
                    position[0] = p[0];
                    position[1] = p[1];
                }
            }
        }
        return nearest;
    }
}
