// Stand-in for Google Play services wearable (a host service not served here): a capability the watch reports.
package com.google.android.gms.wearable;

public class CapabilityInfo {
}
