// Small working replacement for MPAndroidChart (not served here), with the members BluetoothSetProximity calls: the entries of one line and how it is drawn.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet implements ILineDataSet {
    private final List<Entry> entries;
    private final String label;
    private int color = 0xFF33B5E5;
    private float lineWidth = 1f;

    public LineDataSet(List<Entry> entries, String label) {
        // Copies the given list, so later changes to the caller's list are not seen;
        // MPAndroidChart keeps the list it is given.
        this.entries = entries == null ? new ArrayList<>() : new ArrayList<>(entries);
        this.label = label;
    }

    @Override public int getEntryCount() { return entries.size(); }
    @Override public Entry getEntryForIndex(int index) { return entries.get(index); }
    @Override public boolean addEntry(Entry entry) { return entries.add(entry); }
    @Override public int getColor() { return color; }
    @Override public float getLineWidth() { return lineWidth; }

    public void setColor(int color) { this.color = color; }
    public void setLineWidth(float width) { lineWidth = width; }
    /**
     * This and the setters below ignore their argument; MPAndroidChart stores each value and uses
     * it when drawing.
     */
    public void setAxisDependency(YAxis.AxisDependency dependency) { }
    public void setCircleColor(int color) { }
    public void setCircleRadius(float radius) { }
    public void setFillAlpha(int alpha) { }
    public void setFillColor(int color) { }
    public void setHighLightColor(int color) { }
    public void setValueTextColor(int color) { }
    public void setValueTextSize(float size) { }
    public void setDrawValues(boolean enabled) { }
}
