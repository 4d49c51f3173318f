package com.talralin.revotrack;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import com.talralin.revotrack.data.Vehicle;
import com.talralin.revotrack.manager.SettingsManager;
import com.talralin.revotrack.manager.SyncManager;
import com.talralin.revotrack.manager.VehicleDBHelper;
import com.talralin.revotrack.services.BluetoothLEService;
import com.talralin.revotrack.services.GPRSService;
import com.talralin.revotrack.services.SMSService;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;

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
        Application app = RuntimeEnvironment.getApplication();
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
        return String.valueOf(db.getNextId());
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
