/*
 * Runs as a started service that puts itself in the foreground with a fixed notification; tapping
 * it brings MainActivity to the front. Each start command builds the notification again under the
 * same id, so repeated starts update one notification. START_STICKY asks the system to recreate
 * the service after killing it. Binding is not supported, since onBind returns null.
 */
package com.talralin.revotrack.services;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.talralin.revotrack.R;
import com.talralin.revotrack.views.MainActivity;

public class NotificationService extends Service {

    protected Integer NOTIFICATION_ID = 232232;

    /**
     * Holds the title and text for the foreground notification; as an inner class it calls the
     * service's startForeground and getApplicationContext directly.
     */
    class LoadNotification {

        private String titleMessage = null;
        private String textMessage = null;

        public LoadNotification(String titleMsg, String textMsg) {
            this.titleMessage = titleMsg;
            this.textMessage = textMsg;
        }

        public void notifyMessage() {
            NotificationCompat.Builder notificationBuilder = getNotificationBuilder(MainActivity.class);
            startForeground(NOTIFICATION_ID, notificationBuilder.build());
        }

        protected NotificationCompat.Builder getNotificationBuilder(Class cls) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());
            {
                builder.setSmallIcon(R.drawable.door_open_icon);
                builder.setContentTitle(titleMessage)
                        .setContentText(textMessage)
                        .setContentInfo("AOD Track");

                Intent resultIntent = new Intent(getApplicationContext(), cls);
                // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity instance and drops
                // activities above it, rather than stacking a new copy.
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PendingIntent pintent = PendingIntent.getActivity(
                        getApplicationContext(), 0, resultIntent, 0);
                builder.setContentIntent(pintent);
            }

            return builder;
        }
    }

    private LoadNotification loadNotification;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        loadNotification = new LoadNotification("Testing Foreground Service", "Close app properly to remove this message.");
        loadNotification.notifyMessage();
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
