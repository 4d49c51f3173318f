/*
 * Handles each incoming GCM message. It first relays the raw "message" text to local listeners,
 * then reads that text as a JSON vehicle status. When the alarm flag is set, it posts a system
 * notification titled with that vehicle's number plate. The parsed status and the looked-up
 * vehicle are kept in fields that each new message overwrites.
 */
package com.talralin.revotrack.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.talralin.revotrack.R;
import com.talralin.revotrack.data.Vehicle;
import com.talralin.revotrack.manager.VehicleDBHelper;
import com.talralin.revotrack.rest.model.GCMVehicleStatus;
import com.talralin.revotrack.views.MainActivity;
import com.google.android.gms.gcm.GcmListenerService;
import com.google.gson.Gson;

public class GCMService extends GcmListenerService {

    private static final String TAG = GCMService.class.getSimpleName();

    VehicleDBHelper mVehicleDBHelper;

    GCMVehicleStatus mVehicleStatus;
    Vehicle mVehicle;

    @Override
    public void onMessageReceived(String from, Bundle data) {

        mVehicleDBHelper = VehicleDBHelper.getInstance(this);

        String message = data.getString("message");

        // The broadcast goes out before parsing, so listeners still get the text when it is not
        // valid status JSON.
        Intent intent = new Intent("message_received");
        intent.putExtra("message", message);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);


        Log.d(TAG, "Incoming GCM message : " + message);

        // Any exception from parsing, the lookup or building the notification is logged and
        // dropped, so that message raises no notification.
        try {

            mVehicleStatus = new Gson().fromJson(message, GCMVehicleStatus.class);

            mVehicle = mVehicleDBHelper.getVehicleDetailsByServerId(mVehicleStatus.getVehicleId());

            if (mVehicleStatus.getAlarm())
                sendToNotificationBar(mVehicle.getNumberPlate(), "Alarm Trigger", message);


        } catch (Exception ex) {
            Log.d(TAG, "Ex:" + ex);
        }

    }

    private void sendToNotificationBar(String numberPlate, String event, String message) {

        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setAction("message_received");
        intent.putExtra("numberPlate", numberPlate);

        intent.putExtra("event", event);
        intent.putExtra("message", message);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every alarm reuse one pending intent whose
        // extras are replaced by the latest ones; FLAG_ONE_SHOT lets it fire once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.logo)
                .setContentTitle(numberPlate.toUpperCase())
                .setContentText(event)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed id 0 means a new alarm replaces the notification already shown instead of
        // adding another.
        notificationManager.notify(0, notificationBuilder.build());
    }
}
