package com.talralin.revotrack.views.customView;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.talralin.revotrack.R;

/**
 * Home-screen widget with lock, unlock and location buttons. Each button sends a broadcast inside
 * this app.
 */
public class AODWidgetProvider extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Perform this loop procedure for each App Widget that belongs to this provider
        for (int appWidgetId : appWidgetIds) {
            // Get the layout for the App Widget and attach an on-click listener
            // to the button
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.app_widget);

            String host = context.getPackageName();
            // setPackage limits delivery to receivers in this app. A receiver must be registered
            // for this exact action string.
            Intent intentLock1 =  new Intent("com.talralin.dfbluetooth.le.LOCK").setPackage(host);
            // All three share request code 155 but have different actions. Intents with different
            // actions do not match, so each button keeps its own PendingIntent.
            // FLAG_UPDATE_CURRENT replaces the extras of an existing one.
            PendingIntent lock = PendingIntent.getBroadcast(context, 155, intentLock1, PendingIntent.FLAG_UPDATE_CURRENT);

            Intent intentUnlock1 =  new Intent("com.talralin.dfbluetooth.le.UNLOCK").setPackage(host);
            PendingIntent unlock = PendingIntent.getBroadcast(context, 155, intentUnlock1, PendingIntent.FLAG_UPDATE_CURRENT);

            Intent intentLocation1 =  new Intent("com.talralin.dfbluetooth.le.LOCATION").setPackage(host);
            PendingIntent location = PendingIntent.getBroadcast(context, 155, intentLocation1, PendingIntent.FLAG_UPDATE_CURRENT);

            // Every widget instance gets the same three intents, so all instances act the same.
            views.setOnClickPendingIntent(R.id.lockButton, lock);
            views.setOnClickPendingIntent(R.id.unlockButton, unlock);
            views.setOnClickPendingIntent(R.id.locationButton, location);

            // Tell the AppWidgetManager to perform an update on the current app widget
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
}
