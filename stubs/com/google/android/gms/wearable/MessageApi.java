// Stand-in for Google Play services wearable (a host service not served here): keeps its listeners; each message from
// the watch (deliver) reaches every registered listener.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

public class MessageApi {
    public interface MessageListener {
        void onMessageReceived(MessageEvent messageEvent);
    }

    private final List<MessageListener> listeners = new ArrayList<>();

    public void addListener(GoogleApiClient client, MessageListener listener) {
        listeners.add(listener);
    }

    public void removeListener(GoogleApiClient client, MessageListener listener) {
        listeners.remove(listener);
    }

    public void deliver(MessageEvent event) {
        for (MessageListener listener : new ArrayList<>(listeners)) {
            listener.onMessageReceived(event);
        }
    }
}
