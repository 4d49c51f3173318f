// Stand-in for Google Play services wearable (a host service not served here): keeps its listeners.
package com.google.android.gms.wearable;

import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

public class CapabilityApi {
    public static final int FILTER_REACHABLE = 1;

    public interface CapabilityListener {
        void onCapabilityChanged(CapabilityInfo capabilityInfo);
    }

    final List<CapabilityListener> listeners = new ArrayList<>();

    public void addListener(GoogleApiClient client, CapabilityListener listener, Uri uri, int filterType) {
        listeners.add(listener);
    }

    public void removeListener(GoogleApiClient client, CapabilityListener listener) {
        listeners.remove(listener);
    }
}
