package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the backend's event API, on BackendStub. POST /events takes a batch when the
 * "X-Api-Key" header names a key in the "apiKeys" collection (else 401); each event needs a type,
 * an action, a time and a client id, and a batch with a faulty event answers 400 naming each as
 * "list[n].field" and keeps none; an accepted batch goes to the "events" collection. GET /time
 * gives the server's time.
 */
public final class EventRoutes {

    public static final String[] REQUIRED = {"type", "action", "time"};

    public static void register(BackendStub stub) {
        stub.route("GET", "/time", request -> new BackendStub.Response(200, time()));
        stub.route("POST", "/events", request -> {
            String key = request.header("X-Api-Key");
            if (key == null || !stub.collection("apiKeys").contains(stub.gson.toJsonTree(key))) {
                return new BackendStub.Response(401, Map.of("message", "Invalid API key"));
            }
            JsonElement body = request.json();
            if (body == null || !body.isJsonArray()) {
                return new BackendStub.Response(400, Map.of("errors", List.of()));
            }
            JsonArray events = body.getAsJsonArray();
            List<Map<String, String>> errors = new ArrayList<>();
            for (int i = 0; i < events.size(); i++) {
                JsonObject event = events.get(i).isJsonObject() ? events.get(i).getAsJsonObject() : new JsonObject();
                for (String field : REQUIRED) {
                    if (!event.has(field) || event.get(field).isJsonNull() || event.get(field).getAsString().isEmpty()) {
                        errors.add(Map.of("field", "list[" + i + "]." + field, "message", "must not be empty"));
                    }
                }
                JsonElement client = event.get("client");
                if (client == null || !client.isJsonObject() || !client.getAsJsonObject().has("id")) {
                    errors.add(Map.of("field", "list[" + i + "].client.id", "message", "must not be empty"));
                }
            }
            if (!errors.isEmpty()) {
                return new BackendStub.Response(400, Map.of("errors", errors));
            }
            synchronized (stub) {
                for (JsonElement event : events) {
                    stub.collection("events").add(event);
                }
            }
            return new BackendStub.Response(200, time());
        });
    }

    public static Map<String, Long> time() {
        return Map.of("time", System.currentTimeMillis());
    }
}
