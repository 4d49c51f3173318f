/*
 * Drives ServerActivity against a tracking server. It covers login through the form, push
 * registration, download of the customer's vehicles into the local database, upload of local
 * changes and logout with token revocation. It also covers form validation and a gateway that
 * answers with an error page. login() only fills the form and clicks, so each test waits on
 * SettingsManager flags, server state or the latest dialog or toast for the outcome. The error
 * test points the app at another URL through the revotrack.api_url system property and restores it
 * afterwards.
 */
package com.talralin.revotrack.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talralin.revotrack.AppHost;
import com.talralin.revotrack.R;
import com.talralin.revotrack.ServerHost;
import com.talralin.revotrack.data.Vehicle;
import com.talralin.revotrack.manager.SettingsManager;
import com.talralin.revotrack.manager.VehicleDBHelper;
import com.talralin.revotrack.rest.NetworkUtil;
import com.talralin.revotrack.services.GCMRegistrationIntentService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import retrofit2.HttpException;

import trackingserver.TrackingServer;

@RunWith(RobolectricTestRunner.class)
public class ServerActivityTest {
    private Application app;
    private TrackingServer server;
    private SettingsManager settings;

    @Before
    public void setUp() throws Exception {
        app = AppHost.start();
        server = ServerHost.server();
        settings = SettingsManager.getInstance(app);
    }

    private ServerActivity login(String email, String password) {
        // Builds a fresh activity on every call, so each attempt starts from an empty form.
        ServerActivity activity = Robolectric.buildActivity(ServerActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.serverUsernameText)).setText(email);
        ((EditText) activity.findViewById(R.id.serverPasswordText)).setText(password);
        activity.findViewById(R.id.serverLoginButton).performClick();
        return activity;
    }

    @Test
    public void logsInDownloadsUploadsAndLogsOut() throws Exception {
        ServerHost.registerCustomer("ann@example.com", "secret1");
        ServerActivity activity = login("ann@example.com", "secret1");
        // The login runs in the background, and the logged-in flag in SettingsManager is set once
        // the server has accepted it.
        ServerHost.waitFor(settings::getServerIsLoggedIn);
        assertEquals("ann@example.com", settings.getServerCustomerId());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.serverLogoutButton).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.serverLoginButton).getVisibility());
        // The login starts the push registration; the host runs the service it started.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GCMRegistrationIntentService.class.getName(), started.getComponent().getClassName());
        // Robolectric records started services without running them, so the service is built and
        // started here by hand. The wait then checks that the server holds this device's
        // registration id.
        Robolectric.buildService(GCMRegistrationIntentService.class, started).create().startCommand(0, 1);
        ServerHost.waitFor(() -> server.devices("ann@example.com").contains(settings.getGCMRegistrationId()));

        // The raw request carries no token, and the 401 that follows shows that listing a
        // customer's vehicles is refused without one.
        ServerHost.send("POST", "customers/ann@example.com/vehicles", "application/x-www-form-urlencoded",
                "serverVehicleId=V100&numberPlate=AB123&simcard=5550100&simpass=1234", null);
        // A customer's own vehicles need its token, as the app sends it.
        assertEquals(401, ServerHost.send("GET", "customers/ann@example.com/vehicles", null, null, null));
        // The vehicle is also added with the stored token, as the app does, so the download below
        // has V100 to fetch.
        com.talralin.revotrack.rest.NetworkUtil.getRetrofit(settings.getServerToken())
                .addVehicle("ann@example.com", "V100", "AB123", "5550100", "1234", null, null, null, null, null, null)
                .execute();
        activity.findViewById(R.id.serverDownloadButton).performClick();
        VehicleDBHelper db = VehicleDBHelper.getInstance(app);
        ServerHost.waitFor(() -> !db.getAllServerVehicles().isEmpty());
        Vehicle downloaded = db.getVehicleDetailsByServerId("V100");
        assertEquals("AB123 Online", downloaded.vehicleName);
        assertEquals("5550100", downloaded.simcard);

        // A vehicle changed on the server is updated by the next download.
        String phoneToken = settings.getServerToken();
        NetworkUtil.getRetrofit(phoneToken).updateVehicle("ann@example.com", "V100", "AB123", "5550199", "1234",
                null, null, null, null, null, null).execute();
        // A second ServerActivity runs the repeat download, and the wait passes only once the
        // local row carries the new SIM number 5550199.
        Robolectric.buildActivity(ServerActivity.class).setup().get().findViewById(R.id.serverDownloadButton).performClick();
        ServerHost.waitFor(() -> "5550199".equals(db.getVehicleDetailsByServerId("V100").simcard));

        // The local plate is changed to AB999 before the upload. The wait then reads the server's
        // list until its first vehicle carries that plate.
        db.updateSingleColumn(AppHost.lastVehicleId(), VehicleDBHelper.COLUMN_NUMBER_PLATE, "AB999");
        activity.findViewById(R.id.serverUploadButton).performClick();
        ServerHost.waitFor(() -> {
            try {
                List<com.talralin.revotrack.rest.model.ServerVehicleResponse> list = com.talralin.revotrack.rest.NetworkUtil
                        .getRetrofit(settings.getServerToken()).listVehicles("ann@example.com").toBlocking().first();
                return "AB999".equals(list.get(0).getNumberPlate());
            } catch (RuntimeException e) {
                return false;
            }
        });

        // A second token is taken with a separate email-and-password login before logout, so the
        // end of the test can show that logout revokes only the phone's token.
        String otherToken = NetworkUtil.getRetrofit("ann@example.com", "secret1").login().toBlocking().first().getToken();
        activity.findViewById(R.id.serverLogoutButton).performClick();
        ServerHost.waitFor(() -> !settings.getServerIsLoggedIn());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.serverLoginButton).getVisibility());
        // Logout also removes the device registration made after login.
        assertTrue(server.devices("ann@example.com").isEmpty());
        // Logout revokes the phone's token and no other device's.
        assertEquals(401, listStatus(phoneToken));
        assertEquals(200, listStatus(otherToken));
    }

    /**
     * Returns 200 when the listing succeeds and the HTTP status when the server refuses it; any
     * other exception reaches the test.
     */
    private static int listStatus(String token) {
        try {
            NetworkUtil.getRetrofit(token).listVehicles("ann@example.com").toBlocking().first();
            return 200;
        } catch (HttpException e) {
            return e.code();
        }
    }

    @Test
    public void anErrorPageFromAGatewayShowsFailuresAndCrashesNothing() throws Exception {
        List<Throwable> crashes = new ArrayList<>();
        // Exceptions that escape on the test thread are collected rather than thrown, and the list
        // must be empty at the end.
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        // answered counts the requests the gateway has served. The later wait for 4 expects login,
        // upload, download and logout to have been answered once each.
        AtomicInteger answered = new AtomicInteger();
        System.setProperty("revotrack.api_url", ServerHost.gateway(answered));
        try {
            login("dan@example.com", "secret4");
            // The gateway's error page must end the login in the can't-connect dialog rather than
            // in a crash.
            ServerHost.waitFor(() -> answered.get() == 1 && ShadowDialog.getLatestDialog() != null
                    && ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message))
                            .getText().toString().equals("Cant connect to server."));

            // A logged-in state is written straight into SettingsManager, so upload, download and
            // logout all run against the gateway without a real login.
            settings.setServerToken("token");
            settings.setServerCustomerId("dan@example.com");
            settings.setGCMRegistrationId("device");
            settings.setServerIsLoggedIn(true);
            AppHost.addVehicle("Car", "AB123", "5550100", "1234");
            // The server id V300 gives the upload a linked vehicle to send.
            VehicleDBHelper.getInstance(app).updateSingleColumn(AppHost.lastVehicleId(),
                    VehicleDBHelper.COLUMN_SERVER_VEHICLE_ID, "V300");
            ServerActivity activity = Robolectric.buildActivity(ServerActivity.class).setup().get();
            activity.findViewById(R.id.serverUploadButton).performClick();
            ServerHost.waitFor(() -> "Update Fail".equals(ShadowToast.getTextOfLatestToast()));
            activity.findViewById(R.id.serverDownloadButton).performClick();
            activity.findViewById(R.id.serverLogoutButton).performClick();
            ServerHost.waitFor(() -> answered.get() == 4
                    && ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message))
                            .getText().toString().equals("Unable to logout."));
            // Ten rounds of a 50 ms sleep and main-looper idling let late callbacks run; none of
            // them may clear the logged-in flag or throw.
            for (int i = 0; i < 10; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            assertTrue(settings.getServerIsLoggedIn());
        } finally {
            // Restoring the URL in finally keeps later tests pointed at the tracking server even
            // when an assertion fails.
            System.setProperty("revotrack.api_url", server.url());
        }
        assertEquals(new ArrayList<Throwable>(), crashes);
    }

    @Test
    public void rejectsAFormThatBreaksItsRulesAndAWrongPassword() throws Exception {
        // Both fields get an error, and the login flag stays off.
        ServerActivity activity = login("not-an-email", "abc");
        assertNotNull(((EditText) activity.findViewById(R.id.serverUsernameText)).getError());
        assertNotNull(((EditText) activity.findViewById(R.id.serverPasswordText)).getError());
        assertFalse(settings.getServerIsLoggedIn());

        ServerHost.registerCustomer("bob@example.com", "secret2");
        login("bob@example.com", "wrong99");
        // A wrong password must end with the message dialog showing, and the flag is still off
        // after it.
        ServerHost.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message))
                        .getText().toString().equals("Wrong email or password"));
        assertFalse(settings.getServerIsLoggedIn());
    }
}
