/*
 * Builds one ongoing, low-importance notification for a car, titled with its number plate, that
 * opens the main screen when tapped, and removes it on request. Both calls use one fixed id, so
 * each startNotification replaces the previous notification instead of adding another.
 */
package com.talralin.revotrack.utility;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.talralin.revotrack.R;
import com.talralin.revotrack.views.MainActivity;

/**
 * The ongoing notification that names the chosen car while the app is in the background.
 */
public class NotificationUtility {

    private static final int NOTIFICATION_ID = 1001;
    private static final String CHANNEL_ID = "vehicle";

    private final Context mContext;
    private final NotificationManager mNotificationManager;

    public NotificationUtility(Context context) {
        // The application context is kept so the helper can outlive the screen that created it.
        mContext = context.getApplicationContext();
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android 8; creating one that already exists does not duplicate
        // it, so each new helper can safely repeat the call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationManager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "Vehicle", NotificationManager.IMPORTANCE_LOW));
        }
    }

    public void startNotification(String numberPlate) {
        // CLEAR_TOP with SINGLE_TOP brings an existing main screen forward and hands it the intent
        // instead of stacking a second copy.
        Intent intent = new Intent(mContext, MainActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // With request code 0 and an equal intent, each call gets back the same PendingIntent;
        // FLAG_IMMUTABLE is required from Android 12.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        // Ongoing, so the user cannot swipe it away; it stays until stopNotification cancels the
        // id.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(R.drawable.logo)
                .setContentTitle(numberPlate)
                .setContentText(mContext.getString(R.string.app_name))
                .setOngoing(true)
                .setContentIntent(pendingIntent);
        mNotificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    public void stopNotification() {
        mNotificationManager.cancel(NOTIFICATION_ID);
    }
}
