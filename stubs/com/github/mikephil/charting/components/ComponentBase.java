// Small working replacement for MPAndroidChart (not served here), with the members BluetoothSetProximity calls.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {
    protected int textColor = 0xFF000000;
    protected boolean enabled = true;

    public void setTextColor(int color) { textColor = color; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public boolean isEnabled() { return enabled; }
}
