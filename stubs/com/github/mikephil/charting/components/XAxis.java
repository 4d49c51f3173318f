// Small working replacement for MPAndroidChart (not served here), with the members BluetoothSetProximity calls.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    public void setAvoidFirstLastClipping(boolean enabled) {
    }
}
