package com.talralin.revotrack;

import static org.junit.Assert.assertTrue;

import com.talralin.revotrack.manager.SettingsManager;
import com.talralin.revotrack.rest.NetworkUtil;
import com.talralin.revotrack.rest.model.APIResponse;

import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import trackingserver.TrackingServer;

/**
 * The tracking-server stand-in, started once in-process on a free loopback port; the app's API
 * address setting points at it. Robolectric is not Android's VM, so Retrofit would answer on its
 * own threads: the VM name Retrofit reads is set as on Android, so answers reach the main looper.
 */
public final class ServerHost {
    private static TrackingServer server;

    public static synchronized TrackingServer server() {
        System.setProperty("java.vm.name", "Dalvik");
        if (server == null) {
            try {
                server = new TrackingServer(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("revotrack.api_url", server.url());
        }
        return server;
    }

    /**
     * A gateway in front of a server that is down: every request gets a 502 with an HTML page.
     * Returns its address; it counts the requests it answered in {@code answered}.
     */
    public static String gateway(java.util.concurrent.atomic.AtomicInteger answered) throws IOException {
        com.sun.net.httpserver.HttpServer http = com.sun.net.httpserver.HttpServer.create(
                new java.net.InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", exchange -> {
            byte[] page = "<html><body>502 Bad Gateway</body></html>".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html");
            exchange.sendResponseHeaders(502, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
            answered.incrementAndGet();
        });
        http.start();
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** Runs the main looper until the condition holds (the server answers on other threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        ShadowLooper.idleMainLooper();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** A request as another client (the customer's browser, the car) would send it. */
    public static int send(String method, String path, String contentType, String body, String auth) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(server().url() + path).openConnection();
        connection.setRequestMethod(method);
        if (auth != null) connection.setRequestProperty("Authorization", auth);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType);
            connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        return connection.getResponseCode();
    }

    /** Registers a customer as the registration form does. */
    public static void registerCustomer(String email, String password) throws IOException {
        send("POST", "", "application/x-www-form-urlencoded",
                "customerId=" + email + "&customerPass=" + password + "&type=register", null);
    }

    /** Logs the app in as a registered customer, as the server screen's login stores it. */
    public static void login(android.content.Context context, String email, String password) throws IOException {
        registerCustomer(email, password);
        APIResponse response = NetworkUtil.getRetrofit(email, password).login().toBlocking().first();
        SettingsManager settings = SettingsManager.getInstance(context);
        settings.setServerToken(response.getToken());
        settings.setServerCustomerId(response.getMessage());
        settings.setServerIsLoggedIn(true);
    }

    /** Registers a vehicle with the server for the logged-in customer. */
    public static void addServerVehicle(android.content.Context context, String vehicleId, String plate) throws IOException {
        SettingsManager settings = SettingsManager.getInstance(context);
        NetworkUtil.getRetrofit(settings.getServerToken()).addVehicle(settings.getServerCustomerId(), vehicleId,
                plate, "5550100", "1234", null, null, null, null, null, null).execute();
    }

    /** The car's own status report, with a position when lat is not null. */
    public static void carReport(String vehicleId, String json) throws IOException {
        send("POST", "cars/" + vehicleId + "/report", "application/json", json, null);
    }
}
