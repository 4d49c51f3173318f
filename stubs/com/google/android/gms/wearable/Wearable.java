// Stand-in for Google Play services wearable (a host service not served here): the watch link's APIs.
package com.google.android.gms.wearable;

public final class Wearable {
    public static final Object API = new Object();
    public static final DataApi DataApi = new DataApi();
    public static final MessageApi MessageApi = new MessageApi();
    public static final CapabilityApi CapabilityApi = new CapabilityApi();
}
