// Small working replacement for MPAndroidChart (not served here), with the members BluetoothSetProximity calls.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    public enum AxisDependency { LEFT, RIGHT }
}
