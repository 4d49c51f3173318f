// Stand-in for the tracking server (a server that commands the cars, not rebuilt here): a small HTTP
// server on loopback, on the JDK's own HttpServer, answering every path of rest/APIService with its state
// in memory. Errors are HTTP codes with {"message": ...} bodies. The cars' reports arrive as a car would
// send them: POST /cars/{vehicleId}/report with a JSON status (and a position), which vehicle details,
// the day's route and its stops then return. Run: java trackingserver.TrackingServer [port] (README).
package trackingserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class TrackingServer {

    static class Customer {
        String password;
        final List<String> devices = new ArrayList<>();
    }

    static class Vehicle {
        final Map<String, Object> fields = new LinkedHashMap<>();
        JsonObject status;
        final List<JsonObject> positions = new ArrayList<>();
        final List<String> commands = new ArrayList<>();
    }

    private final Gson gson = new Gson();
    private final Map<String, Customer> customers = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Vehicle> vehicles = new LinkedHashMap<>();
    private final HttpServer http;

    public TrackingServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (RuntimeException e) {
                reply(exchange, 400, message(String.valueOf(e.getMessage())));
            } finally {
                exchange.close();
            }
        });
        http.start();
    }

    public static void main(String[] args) throws IOException {
        TrackingServer server = new TrackingServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Tracking server stand-in at " + server.url());
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** The commands sent to a vehicle, oldest first. */
    public synchronized List<String> commands(String vehicleId) {
        return new ArrayList<>(vehicles.get(vehicleId).commands);
    }

    /** The push tokens a customer registered. */
    public synchronized List<String> devices(String customerId) {
        return new ArrayList<>(customers.get(customerId).devices);
    }

    /** What the operator sets when a subscription is renewed or runs out. */
    public synchronized void setSubscriptionExpires(String vehicleId, Instant expires) {
        vehicles.get(vehicleId).fields.put("subscriptionExpires", expires.toString());
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String[] p = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
        String body = read(exchange.getRequestBody());
        if (p.length == 1 && p[0].isEmpty() && method.equals("POST")) {
            Map<String, String> form = form(body);
            String id = form.get("customerId");
            if ("register".equals(form.get("type"))) {
                if (customers.containsKey(id)) { reply(exchange, 409, message("Customer already registered")); return; }
                Customer customer = new Customer();
                customer.password = form.get("customerPass");
                customers.put(id, customer);
                reply(exchange, 200, message("Registration successful. Please log in."));
            } else if ("reset".equals(form.get("type")) && customers.containsKey(id)) {
                reply(exchange, 200, message("A new password was sent to " + id));
            } else {
                reply(exchange, 404, message("Customer not found"));
            }
        } else if (p[0].equals("authenticate") && method.equals("POST")) {
            String[] credentials = basic(exchange.getRequestHeaders().getFirst("Authorization"));
            Customer customer = credentials == null ? null : customers.get(credentials[0]);
            if (customer == null || !customer.password.equals(credentials[1])) {
                reply(exchange, 401, message("Wrong email or password"));
                return;
            }
            String token = UUID.randomUUID().toString();
            tokens.put(token, credentials[0]);
            JsonObject answer = message(credentials[0]);
            answer.addProperty("token", token);
            reply(exchange, 200, answer);
        } else if (p[0].equals("cars") && p.length == 3 && p[2].equals("report") && vehicles.containsKey(p[1])) {
            report(vehicles.get(p[1]), gson.fromJson(body, JsonObject.class));
            reply(exchange, 200, message("Report stored"));
        } else if (p[0].equals("logout") && p.length == 3) {
            if (!authorized(exchange, p[1])) return;
            customers.get(p[1]).devices.remove(p[2]);
            tokens.remove(exchange.getRequestHeaders().getFirst("x-access-token"));
            reply(exchange, 200, message("Logged out"));
        } else if (p[0].equals("customers") && p.length >= 3) {
            if (!authorized(exchange, p[1])) return;
            customer(exchange, method, p, body);
        } else {
            reply(exchange, 404, message("Not found"));
        }
    }

    private void customer(HttpExchange exchange, String method, String[] p, String body) throws IOException {
        String customerId = p[1];
        if (p[2].equals("devices") && method.equals("POST")) {
            customers.get(customerId).devices.add(gson.fromJson(body, JsonObject.class).get("registrationId").getAsString());
            JsonObject answer = message("Device registered");
            answer.addProperty("result", "success");
            reply(exchange, 200, answer);
        } else if (p[2].equals("control") && method.equals("POST")) {
            Map<String, String> form = form(body);
            Vehicle vehicle = owned(customerId, form.get("vehicleId"));
            if (vehicle == null) { reply(exchange, 404, message("Vehicle not found")); return; }
            vehicle.commands.add(form.get("command"));
            reply(exchange, 200, message(form.get("command") + " sent to " + vehicle.fields.get("numberPlate")));
        } else if (p[2].equals("vehicles") && p.length == 3 && method.equals("GET")) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Vehicle vehicle : vehicles.values()) {
                if (customerId.equals(vehicle.fields.get("customerId"))) list.add(vehicle.fields);
            }
            reply(exchange, 200, gson.toJsonTree(list));
        } else if (p[2].equals("vehicles") && p.length == 3 && method.equals("POST")) {
            Map<String, String> form = form(body);
            String vehicleId = form.get("serverVehicleId");
            if (vehicleId == null || vehicles.containsKey(vehicleId)) { reply(exchange, 409, message("Vehicle already registered")); return; }
            Vehicle vehicle = new Vehicle();
            vehicle.fields.put("_id", UUID.randomUUID().toString());
            vehicle.fields.put("vehicleId", vehicleId);
            vehicle.fields.put("customerId", customerId);
            vehicle.fields.put("subscriptionExpires", Instant.now().plus(365, ChronoUnit.DAYS).toString());
            vehicle.fields.put("sync", true);
            vehicle.fields.put("dateCreated", Instant.now().toString());
            update(vehicle, form);
            vehicles.put(vehicleId, vehicle);
            reply(exchange, 200, message("Vehicle " + form.get("numberPlate") + " registered"));
        } else if (p[2].equals("vehicles") && p.length >= 4) {
            Vehicle vehicle = owned(customerId, p[3]);
            if (vehicle == null) { reply(exchange, 404, message("Vehicle not found")); return; }
            if (p.length == 4 && method.equals("PUT")) {
                update(vehicle, form(body));
                reply(exchange, 200, message("Vehicle updated"));
            } else if (p.length == 4 && method.equals("DELETE")) {
                vehicles.remove(p[3]);
                reply(exchange, 200, message("Vehicle " + vehicle.fields.get("numberPlate") + " removed"));
            } else if (Instant.parse((String) vehicle.fields.get("subscriptionExpires")).isBefore(Instant.now())) {
                reply(exchange, 401, message("Subscription is expired"));
            } else if (p.length == 4 && method.equals("GET")) {
                JsonObject details = gson.toJsonTree(vehicle.fields).getAsJsonObject();
                details.add("status", vehicle.status);
                reply(exchange, 200, details);
            } else if (p.length == 6 && p[4].equals("detailreport") && method.equals("GET")) {
                reply(exchange, 200, detailReport(vehicle, p[5].substring(0, 10)));
            } else {
                reply(exchange, 404, message("Not found"));
            }
        } else {
            reply(exchange, 404, message("Not found"));
        }
    }

    private void update(Vehicle vehicle, Map<String, String> form) {
        for (String key : new String[]{"numberPlate", "simcard", "simpass", "bleDeviceName", "bleMacAddress", "blePassword"}) {
            if (form.containsKey(key)) vehicle.fields.put(key, form.get(key));
        }
        for (String key : new String[]{"bleRSSI", "bleMargin"}) {
            if (form.containsKey(key)) vehicle.fields.put(key, Integer.valueOf(form.get(key)));
        }
        if (form.containsKey("bleProximity")) vehicle.fields.put("bleProximity", Boolean.valueOf(form.get("bleProximity")));
    }

    /**
     * A status report of the car (details hold no status before the first); a report with a
     * position also extends that day's route.
     */
    private void report(Vehicle vehicle, JsonObject report) {
        if (vehicle.status == null) vehicle.status = new JsonObject();
        for (String key : report.keySet()) vehicle.status.add(key, report.get(key));
        vehicle.status.addProperty("vehicleId", (String) vehicle.fields.get("vehicleId"));
        if (report.has("lastPosLatitude")) vehicle.positions.add(report);
    }

    /** The route of one UTC day, and its stops: runs of reports at speed 0, idling when the key is on. */
    private JsonObject detailReport(Vehicle vehicle, String day) {
        JsonObject answer = new JsonObject();
        List<JsonObject> points = new ArrayList<>();
        for (JsonObject position : vehicle.positions) {
            if (position.get("lastPosDateTime").getAsString().startsWith(day)) points.add(position);
        }
        if (points.isEmpty()) return answer;
        Map<String, List<Object>> route = new LinkedHashMap<>();
        Map<String, List<Object>> stops = new LinkedHashMap<>();
        for (String key : new String[]{"lat", "lng", "time"}) route.put(key, new ArrayList<>());
        for (String key : new String[]{"stopIdle", "lat", "lng", "startTime", "endTime"}) stops.put(key, new ArrayList<>());
        JsonObject stopStart = null;
        for (int i = 0; i <= points.size(); i++) {
            JsonObject point = i < points.size() ? points.get(i) : null;
            if (point != null) {
                route.get("lat").add(point.get("lastPosLatitude").getAsDouble());
                route.get("lng").add(point.get("lastPosLongitude").getAsDouble());
                route.get("time").add(point.get("lastPosDateTime").getAsString());
            }
            boolean stopped = point != null && point.has("lastPosSpeed") && point.get("lastPosSpeed").getAsInt() == 0;
            if (stopped && stopStart == null) stopStart = point;
            if (!stopped && stopStart != null) {
                JsonObject last = points.get(i - 1);
                stops.get("stopIdle").add(stopStart.has("keyOn") && stopStart.get("keyOn").getAsBoolean() ? "Idling" : "Stopped");
                stops.get("lat").add(stopStart.get("lastPosLatitude").getAsDouble());
                stops.get("lng").add(stopStart.get("lastPosLongitude").getAsDouble());
                stops.get("startTime").add(stopStart.get("lastPosDateTime").getAsString());
                stops.get("endTime").add(last.get("lastPosDateTime").getAsString());
                stopStart = null;
            }
        }
        answer.add("report", gson.toJsonTree(route));
        answer.add("stopIdle", gson.toJsonTree(stops));
        return answer;
    }

    private Vehicle owned(String customerId, String vehicleId) {
        Vehicle vehicle = vehicleId == null ? null : vehicles.get(vehicleId);
        return vehicle != null && customerId.equals(vehicle.fields.get("customerId")) ? vehicle : null;
    }

    private boolean authorized(HttpExchange exchange, String customerId) throws IOException {
        String token = exchange.getRequestHeaders().getFirst("x-access-token");
        if (token != null && customerId.equals(tokens.get(token))) return true;
        reply(exchange, 401, message("Invalid token"));
        return false;
    }

    private static String[] basic(String header) {
        if (header == null || !header.startsWith("Basic ")) return null;
        String decoded = new String(Base64.getDecoder().decode(header.substring(6)), StandardCharsets.UTF_8);
        int colon = decoded.indexOf(':');
        return colon < 0 ? null : new String[]{decoded.substring(0, colon), decoded.substring(colon + 1)};
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    private static String read(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    private static JsonObject message(String text) {
        JsonObject object = new JsonObject();
        object.addProperty("message", text);
        return object;
    }

    private void reply(HttpExchange exchange, int code, Object body) throws IOException {
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
