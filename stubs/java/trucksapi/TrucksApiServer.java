/*
 * Stand-in for the trucks web API that the app calls (its server can't be had here). A small
 * working replacement on this machine: trucks from stubs/server/trucks.json, check-in and
 * check-out by PIN, active trucks, device registration, subscriptions per push token, and the
 * trucks' logo and photo images. Every request but an image's needs the token header.
 */
package trucksapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class TrucksApiServer {

    public static final int PORT = 18080;
    private static final long HOURS_CHECKED_IN = 4;

    private final Path dir;
    private final HttpServer server;
    private final String token;
    private final JSONArray trucks;
    private final Map<String, Set<Integer>> subscriptions = new HashMap<String, Set<Integer>>();
    private final Map<String, Map<String, String>> devices = new HashMap<String, Map<String, String>>();
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

    /** Serves the data in dir (trucks.json and images/) on 127.0.0.1:port. */
    public TrucksApiServer(Path dir, int port) throws IOException, JSONException {
        this.dir = dir;
        JSONObject data = new JSONObject(new String(Files.readAllBytes(dir.resolve("trucks.json")), StandardCharsets.UTF_8));
        token = data.getString("token");
        trucks = data.getJSONArray("trucks");
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
    }

    public static void main(String[] args) throws Exception {
        new TrucksApiServer(Paths.get("stubs/server"), PORT).start();
        System.out.println("Trucks API on http://127.0.0.1:" + PORT + "/api/v1");
    }

    public TrucksApiServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        if (path.startsWith("/images/")) {
            Path image = dir.resolve("images").resolve(Paths.get(path).getFileName().toString());
            if (Files.isRegularFile(image)) {
                send(exchange, 200, "image/png", Files.readAllBytes(image));
            } else {
                send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
            return;
        }
        if (!token.equals(exchange.getRequestHeaders().getFirst("token"))) {
            json(exchange, error("Invalid API token"));
            return;
        }
        Map<String, String> params = form(exchange.getRequestBody());
        String[] parts = path.split("/");
        boolean post = exchange.getRequestMethod().equals("POST");
        if (path.equals("/api/v1/locations")) {
            JSONArray locations = new JSONArray();
            for (int i = 0; i < trucks.length(); i++) {
                locations.put(truckJson(trucks.getJSONObject(i), base));
            }
            json(exchange, new JSONObject().put("outcome", "ok").put("locations", locations));
        } else if (path.equals("/api/v1/locations/active")) {
            JSONArray active = new JSONArray();
            for (int i = 0; i < trucks.length(); i++) {
                if (trucks.getJSONObject(i).optBoolean("checked_in")) {
                    active.put(truckJson(trucks.getJSONObject(i), base));
                }
            }
            json(exchange, active);
        } else if (post && parts.length == 6 && parts[3].equals("locations")) {
            json(exchange, checkInOut(parts[4], parts[5], params));
        } else if (post && path.equals("/api/v1/devices")) {
            devices.put(params.get("push_token"), params);
            json(exchange, new JSONObject().put("outcome", "ok"));
        } else if (post && path.equals("/api/v1/subscriptions")) {
            JSONArray locations = new JSONArray();
            for (int id : subscriptionsOf(params.get("push_token"))) {
                locations.put(truckJson(truck(String.valueOf(id)), base));
            }
            json(exchange, new JSONObject().put("outcome", "ok").put("locations", locations));
        } else if (post && (path.equals("/api/v1/subscribe") || path.equals("/api/v1/unsubscribe"))) {
            JSONObject truck = truck(params.get("location_id"));
            if (truck == null || params.get("push_token") == null) {
                json(exchange, error("Unknown truck or device"));
                return;
            }
            if (path.endsWith("/subscribe")) {
                subscriptionsOf(params.get("push_token")).add(truck.getInt("id"));
            } else {
                subscriptionsOf(params.get("push_token")).remove(truck.getInt("id"));
            }
            json(exchange, new JSONObject().put("outcome", "ok"));
        } else {
            send(exchange, 404, "application/json", error("Not found").toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Checks a truck in (at the posted point, or its last one) or out, when the PIN is its own. */
    private JSONObject checkInOut(String id, String action, Map<String, String> params) throws JSONException {
        JSONObject truck = truck(id);
        if (truck == null || !truck.getString("pin").equalsIgnoreCase(String.valueOf(params.get("pin")))) {
            return error("Invalid PIN for this truck");
        }
        Date now = new Date();
        if (action.equals("checkin")) {
            if (params.containsKey("latitude") && params.containsKey("longitude")) {
                truck.put("latitude", params.get("latitude")).put("longitude", params.get("longitude"));
            }
            truck.put("checked_in", true).put("checkin_at", timeFormat.format(now))
                    .put("checkout_at", timeFormat.format(new Date(now.getTime() + HOURS_CHECKED_IN * 3600 * 1000)));
        } else if (action.equals("checkout")) {
            truck.put("checked_in", false).put("checkout_at", timeFormat.format(now));
        } else {
            return error("Unknown action");
        }
        return new JSONObject().put("outcome", "ok");
    }

    /** The truck as the app reads it: coordinates only while it is checked in, images as URLs. */
    private JSONObject truckJson(JSONObject truck, String base) throws JSONException {
        JSONObject out = new JSONObject(truck.toString());
        out.remove("checked_in");
        if (!truck.optBoolean("checked_in")) {
            out.remove("latitude");
            out.remove("longitude");
        }
        out.put("logo", base + "/images/" + truck.getString("logo"));
        JSONArray photos = new JSONArray();
        for (int i = 0; i < truck.getJSONArray("photos").length(); i++) {
            photos.put(base + "/images/" + truck.getJSONArray("photos").getString(i));
        }
        return out.put("photos", photos);
    }

    private JSONObject truck(String id) throws JSONException {
        for (int i = 0; i < trucks.length(); i++) {
            if (String.valueOf(trucks.getJSONObject(i).getInt("id")).equals(id)) {
                return trucks.getJSONObject(i);
            }
        }
        return null;
    }

    private Set<Integer> subscriptionsOf(String pushToken) {
        if (!subscriptions.containsKey(pushToken)) {
            subscriptions.put(pushToken, new LinkedHashSet<Integer>());
        }
        return subscriptions.get(pushToken);
    }

    private static JSONObject error(String message) throws JSONException {
        return new JSONObject().put("outcome", "error").put("message", message);
    }

    private static Map<String, String> form(InputStream body) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        body.transferTo(bytes);
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : bytes.toString(StandardCharsets.UTF_8.name()).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static void json(HttpExchange exchange, Object body) throws IOException {
        send(exchange, 200, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
