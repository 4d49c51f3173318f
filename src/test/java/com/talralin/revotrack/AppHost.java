package com.talralin.revotrack;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.provider.Telephony;
import android.os.IBinder;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.talralin.revotrack.adapter.SectionsPagerAdapter;
import com.talralin.revotrack.data.Vehicle;
import com.talralin.revotrack.manager.SettingsManager;
import com.talralin.revotrack.manager.SyncManager;
import com.talralin.revotrack.manager.VehicleDBHelper;
import com.talralin.revotrack.services.BluetoothLEService;
import com.talralin.revotrack.services.GPRSService;
import com.talralin.revotrack.services.SMSService;
import com.talralin.revotrack.views.MainActivity;

import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Wearable;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;

/**
 * The host's part for the app under Robolectric: a fresh start of the app's singletons for each
 * test (Robolectric gives each test a new Application but keeps static fields), and bindService
 * wired to the real services' binders.
 */
public final class AppHost {

    public static Application start() {
        setStatic(SettingsManager.class, "mSettingsManager", null);
        setStatic(VehicleDBHelper.class, "sInstance", null);
        setStatic(SyncManager.class, "mSyncManager", null);
        setStatic(EventBus.class, "defaultInstance", null);
        // The watch link outlives a test's activities; each test starts with no listener.
        try {
            Field listeners = MessageApi.class.getDeclaredField("listeners");
            listeners.setAccessible(true);
            ((java.util.List<?>) listeners.get(Wearable.MessageApi)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Application app = RuntimeEnvironment.getApplication();
        // Sounds play on a media player that knows its clip, as the device's does.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // The phone has an SMS app that takes smsto: texts.
        ComponentName smsApp = new ComponentName("com.example.sms", "com.example.sms.Compose");
        IntentFilter sendTo = new IntentFilter(Intent.ACTION_SENDTO);
        sendTo.addDataScheme("smsto");
        sendTo.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(smsApp);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(smsApp, sendTo);
        bind(app, SMSService.class);
        bind(app, GPRSService.class);
        bind(app, BluetoothLEService.class);
        return app;
    }

    public static <T extends Service> T bind(Application app, Class<T> serviceClass) {
        Intent intent = new Intent(app, serviceClass);
        T service = Robolectric.buildService(serviceClass, intent).create().get();
        IBinder binder = service.onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName(app, serviceClass), binder);
        return service;
    }

    /** Adds a vehicle to the app's database and returns its id. */
    public static String addVehicle(String name, String plate, String simcard, String smsPassword) {
        Vehicle vehicle = new Vehicle();
        vehicle.vehicleName = name;
        vehicle.numberPlate = plate;
        vehicle.simcard = simcard;
        vehicle.smsPassword = smsPassword;
        VehicleDBHelper db = VehicleDBHelper.getInstance(RuntimeEnvironment.getApplication());
        db.addOrUpdateVehicle(vehicle);
        return lastVehicleId();
    }

    /** The id of the vehicle stored last. */
    public static String lastVehicleId() {
        Cursor vehicles = VehicleDBHelper.getInstance(RuntimeEnvironment.getApplication()).readData();
        vehicles.moveToLast();
        String id = vehicles.getString(0);
        vehicles.close();
        return id;
    }

    /** Starts the main screen as the launcher does and lets its first frames run. */
    public static MainActivity startMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(1500);
        return activity;
    }

    public static SectionsPagerAdapter pages(MainActivity activity) {
        return (SectionsPagerAdapter) activity.getViewPager().getAdapter();
    }

    /** Picks a vehicle as the picker dialog reports it to the remote page. */
    public static void pick(MainActivity activity, String name, String id) {
        pages(activity).getRemoteFragment().vehicleSelectedEvent(name, id);
        idle(0);
    }

    /** The map that the map page's map fragment holds. */
    public static GoogleMap map(MainActivity activity) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) pages(activity).getMapFragment().getChildFragmentManager()
                .findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        idle(0);
        return map[0];
    }

    /** The car's SIM sends an SMS to the phone: the system's SMS_RECEIVED broadcast with its PDU. */
    public static void receiveSms(String from, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        String digits = from.replace("+", "");
        pdu.write(0x00);
        pdu.write(0x04);
        pdu.write(digits.length());
        pdu.write(from.startsWith("+") ? 0x91 : 0x81);
        for (int i = 0; i < digits.length(); i += 2) {
            int high = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF;
            pdu.write(high << 4 | (digits.charAt(i) - '0'));
        }
        pdu.write(0x00);
        pdu.write(0x00);
        pdu.writeBytes(new byte[]{0x62, 0x30, 0x10, 0x21, 0x00, 0x00, 0x00});
        pdu.write(text.length());
        int bits = 0, buffer = 0;
        for (char c : text.toCharArray()) {
            buffer |= (c & 0x7F) << bits;
            for (bits += 7; bits >= 8; bits -= 8, buffer >>>= 8) pdu.write(buffer & 0xFF);
        }
        if (bits > 0) pdu.write(buffer & 0xFF);
        Intent intent = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{pdu.toByteArray()})
                .putExtra("format", "3gpp");
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        idle(0);
    }

    /** The text of the SMS the app last opened the SMS app with, as "number: body". */
    public static String lastSms() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (intent != null && !Intent.ACTION_SENDTO.equals(intent.getAction())) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return intent == null ? null : intent.getData().getSchemeSpecificPart() + ": " + intent.getStringExtra("sms_body");
    }

    public static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    private static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
