package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the backend's session API, on BackendStub. POST /client/register registers a client
 * uuid when its "appKey" is in the "apiKeys" collection and answers a signature, kept in "clients"
 * with the uuid; the other calls need "Authorization: Bearer <signature>" (else 401).
 * POST /user/signin answers a user token when login and password match a "users" entry, and
 * POST /user/oauth when the token is in "oauthTokens" (else 401 with the field at fault); each
 * token given is kept in "sessions". POST /client/push keeps the push token in "pushTokens";
 * GET /client/pushes?clientUuid= answers the "pushes" entries sent to that client uuid.
 */
public final class SessionRoutes {

    public static final long VALID_SECONDS = 3600;

    public static void register(BackendStub stub) {
        stub.route("POST", "/client/register", request -> {
            JsonObject body = request.json().getAsJsonObject();
            if (!stub.collection("apiKeys").contains(body.get("appKey"))) {
                return error(401, "appKey", "Unknown application key");
            }
            String signature = UUID.randomUUID().toString();
            stub.put("clients", Map.of("clientUuid", body.get("clientUuid").getAsString(), "signature", signature));
            return new BackendStub.Response(200, Map.of("signature", signature, "expiration", expiration()));
        });
        stub.route("POST", "/user/signin", request -> authorized(stub, request, body -> {
            JsonObject user = find(stub, "users", "login", body.get("login"));
            if (user == null || !user.get("password").equals(body.get("password"))) {
                return error(401, "password", "Wrong login or password");
            }
            return session(stub, body, user.get("login").getAsString());
        }));
        stub.route("POST", "/user/oauth", request -> authorized(stub, request, body -> {
            JsonObject known = find(stub, "oauthTokens", "token", body.get("token"));
            if (known == null) {
                return error(401, "token", "Unknown OAuth token");
            }
            return session(stub, body, known.get("login").getAsString());
        }));
        stub.route("POST", "/client/push", request -> authorized(stub, request, body -> {
            stub.put("pushTokens", body);
            return new BackendStub.Response(200, null);
        }));
        stub.route("GET", "/client/pushes", request -> authorized(stub, request, body -> {
            String clientUuid = request.query.replaceFirst("^clientUuid=", "");
            List<JsonElement> pushes = new ArrayList<>();
            synchronized (stub) {
                for (JsonElement push : stub.collection("pushes")) {
                    if (push.getAsJsonObject().get("clientUuid").getAsString().equals(clientUuid)) pushes.add(push);
                }
            }
            return new BackendStub.Response(200, pushes);
        }));
    }

    interface Call {
        BackendStub.Response handle(JsonObject body);
    }

    /** Runs the call when the signature names a registered client. */
    public static BackendStub.Response authorized(BackendStub stub, BackendStub.Request request, Call call) {
        String header = request.header("Authorization");
        String signature = header == null ? "" : header.replaceFirst("^Bearer ", "");
        if (find(stub, "clients", "signature", stub.gson.toJsonTree(signature)) == null) {
            return error(401, "Authorization", "Unknown client");
        }
        JsonElement body = request.json();
        return call.handle(body == null ? new JsonObject() : body.getAsJsonObject());
    }

    public static BackendStub.Response session(BackendStub stub, JsonObject body, String login) {
        String token = UUID.randomUUID().toString();
        stub.put("sessions", Map.of("clientUuid", body.get("clientUuid").getAsString(), "login", login, "token", token));
        return new BackendStub.Response(200, Map.of("token", token, "expiration", expiration()));
    }

    public static JsonObject find(BackendStub stub, String collection, String field, JsonElement value) {
        synchronized (stub) {
            for (JsonElement item : stub.collection(collection)) {
                if (item.isJsonObject() && item.getAsJsonObject().get(field) != null
                        && item.getAsJsonObject().get(field).equals(value)) {
                    return item.getAsJsonObject();
                }
            }
        }
        return null;
    }

    public static long expiration() {
        return System.currentTimeMillis() / 1000 + VALID_SECONDS;
    }

    public static BackendStub.Response error(int code, String field, String message) {
        return new BackendStub.Response(code, Map.of("errors", List.of(Map.of("field", field, "message", message))));
    }
}
