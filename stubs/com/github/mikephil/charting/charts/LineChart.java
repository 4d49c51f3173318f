// Small working replacement for MPAndroidChart (not served here), with the members BluetoothSetProximity calls: a View that keeps
// its LineData and draws each data set as a line over the x range it is moved to.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class LineChart extends View {
    private LineData data;
    private String description = "";
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private float visibleXRange = Float.MAX_VALUE;
    private float lowestVisibleX;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(LineData data) { this.data = data; invalidate(); }
    public LineData getData() { return data; }
    public void setDescription(String description) { this.description = description; }
    public Legend getLegend() { return legend; }
    public XAxis getXAxis() { return xAxis; }
    public YAxis getAxisLeft() { return axisLeft; }
    public YAxis getAxisRight() { return axisRight; }
    /**
     * These four ignore their argument: touch, drag and zoom never respond and no grid background
     * is drawn, unlike MPAndroidChart, which toggles each.
     */
    public void setTouchEnabled(boolean enabled) { }
    public void setDragEnabled(boolean enabled) { }
    public void setScaleEnabled(boolean enabled) { }
    public void setDrawGridBackground(boolean enabled) { }
    public void notifyDataSetChanged() { invalidate(); }
    public void setVisibleXRangeMaximum(float range) { visibleXRange = range; }

    /** Scrolls so that x is the right edge of the visible range. */
    public void moveViewToX(float x) {
        // MPAndroidChart puts x at the left edge of the viewport instead; here the left edge is x
        // minus the visible range, and never below 0.
        lowestVisibleX = Math.max(0, x - visibleXRange);
        invalidate();
    }

    /**
     * Draws only the lines and the description text, with no axes, legend, grid, circles or value
     * labels, unlike MPAndroidChart.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) return;
        float maxY = 1;
        for (int s = 0; s < data.getDataSetCount(); s++) {
            ILineDataSet set = data.getDataSetByIndex(s);
            for (int i = 0; i < set.getEntryCount(); i++) maxY = Math.max(maxY, set.getEntryForIndex(i).getY());
        }
        float range = visibleXRange == Float.MAX_VALUE ? Math.max(1, data.getEntryCount()) : visibleXRange;
        for (int s = 0; s < data.getDataSetCount(); s++) {
            ILineDataSet set = data.getDataSetByIndex(s);
            paint.setColor(set.getColor());
            paint.setStrokeWidth(set.getLineWidth());
            for (int i = 1; i < set.getEntryCount(); i++) {
                Entry a = set.getEntryForIndex(i - 1), b = set.getEntryForIndex(i);
                canvas.drawLine(x(a, range), y(a, maxY), x(b, range), y(b, maxY), paint);
            }
        }
        paint.setColor(0xFF000000);
        canvas.drawText(description, 4, getHeight() - 4, paint);
    }

    private float x(Entry e, float range) {
        return (e.getX() - lowestVisibleX) / range * getWidth();
    }

    private float y(Entry e, float maxY) {
        return getHeight() - e.getY() / maxY * getHeight();
    }
}
