// Stand-in for Google Play services wearable (a host service not served here): data items changed on the watch.
package com.google.android.gms.wearable;

public class DataEventBuffer {
}
