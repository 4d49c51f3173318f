/*
 * Reacts to an instance ID token refresh by starting GCMRegistrationIntentService, which fetches a
 * new token and sends it to the server again.
 */
package com.talralin.revotrack.services;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.iid.InstanceIDListenerService;

public class GCMInstanceIDListenerService extends InstanceIDListenerService {
    public static final String TAG = GCMInstanceIDListenerService.class.getSimpleName();

    public GCMInstanceIDListenerService() {
        super();
    }

    @Override
    public void onTokenRefresh() {

        Log.d(TAG, "onTokenRefresh");

        // The token may have changed, so register again
        Intent i = new Intent(this, GCMRegistrationIntentService.class);
        startService(i);
    }
}
