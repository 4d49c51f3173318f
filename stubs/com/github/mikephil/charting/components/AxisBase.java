// Small working replacement for MPAndroidChart (not served here), with the members BluetoothSetProximity calls.
package com.github.mikephil.charting.components;

public abstract class AxisBase extends ComponentBase {
    protected boolean drawGridLines = true;

    public void setDrawGridLines(boolean enabled) { drawGridLines = enabled; }
}
