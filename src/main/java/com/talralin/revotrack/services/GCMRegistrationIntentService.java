/*
 * Fetches a GCM registration token on the IntentService worker thread, sends it to the server
 * through the Retrofit API with the stored server token and customer ID, and saves it in
 * SettingsManager. The server call is queued and returns at once, so the token is saved before any
 * reply arrives, whether or not the server accepts it. On success the app learns the result
 * through a local "registration" broadcast; on failure a toast is shown.
 */
package com.talralin.revotrack.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.talralin.revotrack.R;
import com.talralin.revotrack.manager.SettingsManager;
import com.talralin.revotrack.rest.NetworkUtil;
import com.talralin.revotrack.rest.model.GCMRequest;
import com.talralin.revotrack.rest.model.GCMResponse;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GCMRegistrationIntentService extends IntentService {

    private static final String TAG = GCMRegistrationIntentService.class.getSimpleName();

    private SettingsManager mSettingsManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any intent is handled, because onHandleIntent and the Retrofit callbacks both
        // read settings through it.
        mSettingsManager = SettingsManager.getInstance(this);
        Log.d(TAG, "Started GCMRegistration Service");
    }


    public GCMRegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            Log.d(TAG, "Handle GCM Intent");

            // Register to GCM to get a registration token
            InstanceID instanceID = InstanceID.getInstance(this);
            // getToken blocks on the network, which is why it runs in onHandleIntent; an
            // IOException here skips both the server call and the local save.
            String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
                    "GCM", null);

            Log.d(TAG, "Registration Id : " + token);

            // Send the token to the server, then store it locally
            registerDeviceProcess(token);
            mSettingsManager.setGCMRegistrationId(token);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void registerDeviceProcess(String regId) {
        GCMRequest request = new GCMRequest();
        request.setRegistrationId(regId);
        Log.d(TAG, "Server Token : " + (mSettingsManager.getServerToken() != null ? "[set]" : "null"));
        Call<GCMResponse> call = NetworkUtil.getRetrofit(mSettingsManager.getServerToken())
                .registerDevice(mSettingsManager.getServerCustomerId(), request);
        // enqueue runs the request in the background, and Retrofit on Android delivers these
        // callbacks on the main thread, where the toast and the broadcast can be used.
        call.enqueue(new Callback<GCMResponse>() {
            @Override
            public void onResponse(Call<GCMResponse> call, Response<GCMResponse> response) {

                int statusCode = response.code();
                GCMResponse gcmResponse = response.body();

                // Only an HTTP 200 counts as success; receivers of the "registration" action get
                // the server's result and message as extras.
                if (statusCode == 200) {
                    Log.d(TAG, "Registering device :" + gcmResponse.getMessage());

                    Intent intent = new Intent("registration");
                    intent.putExtra("result", gcmResponse.getResult());
                    intent.putExtra("message", gcmResponse.getMessage());
                    LocalBroadcastManager.getInstance(GCMRegistrationIntentService.this).sendBroadcast(intent);
                } else {
                    Toast.makeText(getApplicationContext(), "Unable to retrieve session.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<GCMResponse> call, Throwable t) {
                Toast.makeText(getApplicationContext(), "Unable to connect to server.", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
