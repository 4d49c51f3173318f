// Small working replacement for MPAndroidChart (not served here), with the members BluetoothSetProximity calls: a data set drawn as one line.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet {
    int getEntryCount();
    Entry getEntryForIndex(int index);
    boolean addEntry(Entry entry);
    int getColor();
    float getLineWidth();
}
