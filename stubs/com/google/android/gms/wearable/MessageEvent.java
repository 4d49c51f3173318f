// Stand-in for Google Play services wearable (a host service not served here): a message from the watch.
package com.google.android.gms.wearable;

public class MessageEvent {
    private final int requestId;
    private final String path;

    public MessageEvent(int requestId, String path) {
        this.requestId = requestId;
        this.path = path;
    }

    public int getRequestId() {
        return requestId;
    }

    public String getPath() {
        return path;
    }
}
