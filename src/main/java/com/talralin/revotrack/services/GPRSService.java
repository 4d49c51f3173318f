/*
 * Bound clients call send, which posts one command for one vehicle with the stored token and
 * customer id and returns at once. Retrofit's callback later reports the outcome as a short toast.
 */
package com.talralin.revotrack.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.talralin.revotrack.manager.SettingsManager;
import com.talralin.revotrack.rest.NetworkUtil;
import com.talralin.revotrack.rest.model.APIResponse;
import com.google.gson.Gson;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sends remote commands to a car through the tracking server and tells the user the outcome.
 */
public class GPRSService extends Service {

    private static final String TAG = GPRSService.class.getSimpleName();

    private final IBinder mBinder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public class LocalBinder extends Binder {
        public GPRSService getService() {
            return GPRSService.this;
        }
    }

    public void send(String command, String serverVehicleId) {
        SettingsManager settingsManager = SettingsManager.getInstance(this);
        NetworkUtil.getRetrofit(settingsManager.getServerToken())
                .sendControl(settingsManager.getServerCustomerId(), serverVehicleId, command)
                .enqueue(new Callback<APIResponse>() {
                    @Override
                    public void onResponse(Call<APIResponse> call, Response<APIResponse> response) {
                        // Default text, kept when a successful reply carries no message; a command
                        // "lock" with an empty success body shows "lock sent".
                        String message = command + " sent";
                        try {
                            if (response.isSuccessful() && response.body() != null && response.body().getMessage() != null) {
                                message = response.body().getMessage();
                            } else if (!response.isSuccessful()) {
                                // For an error status, the server's message is read by parsing the
                                // error body as APIResponse; that message may itself be null.
                                message = new Gson().fromJson(response.errorBody().string(), APIResponse.class).getMessage();
                            }
                        } catch (IOException | RuntimeException e) {
                            // Any failure while reading or parsing the body shows this generic
                            // text instead of ending the callback with an exception.
                            message = "Command failed";
                        }
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure(Call<APIResponse> call, Throwable t) {
                        // onFailure means no response arrived at all, so the user sees a
                        // connection message while the cause goes only to the log.
                        Log.d(TAG, "Failure sending " + command + ": " + t.getMessage());
                        Toast.makeText(getApplicationContext(), "Unable to connect to server.", Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
