package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the SDK's backend, for the tests and the example: a small HTTP server on
 * 127.0.0.1 that keeps what it is given (by a test through put, or by the SDK through its calls)
 * and answers from it. Each part of the API registers its routes (see the *Routes classes).
 */
public class BackendStub {

    /** One request as a route sees it. */
    public static class Request {
        public String method;
        public String path;
        public String query;
        public Map<String, List<String>> headers;
        public String body;

        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey() != null && e.getKey().equalsIgnoreCase(name)) return e.getValue().get(0);
            }
            return null;
        }

        public JsonElement json() {
            return body == null || body.isEmpty() ? null : JsonParser.parseString(body);
        }
    }

    /** What a route answers: a status code and a JSON body (null for none; bytes go as they are). */
    public static class Response {
        public final int code;
        public final Object body;

        public Response(int code, Object body) {
            this.code = code;
            this.body = body;
        }
    }

    public interface Route {
        Response handle(Request request) throws Exception;
    }

    public final Gson gson = new Gson();
    /** The stored data, by collection name. */
    public final Map<String, List<JsonElement>> data = new ConcurrentHashMap<>();
    /** Routes by "METHOD /path". */
    public final Map<String, Route> routes = new ConcurrentHashMap<>();
    /** Every request received, in order. */
    public final List<Request> requests = new ArrayList<>();
    public HttpServer server;

    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.start();
        return baseUrl();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public void route(String method, String path, Route route) {
        routes.put(method + " " + path, route);
    }

    public List<JsonElement> collection(String name) {
        return data.computeIfAbsent(name, k -> new ArrayList<>());
    }

    public void put(String name, Object item) {
        synchronized (this) {
            collection(name).add(gson.toJsonTree(item));
        }
    }

    public void serve(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        request.path = exchange.getRequestURI().getPath();
        request.query = exchange.getRequestURI().getQuery();
        request.headers = exchange.getRequestHeaders();
        try (InputStream in = exchange.getRequestBody()) {
            request.body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        synchronized (this) {
            requests.add(request);
        }
        Response response;
        Route route = routes.get(request.method + " " + request.path);
        try {
            response = route == null ? new Response(404, null) : route.handle(request);
        } catch (Exception e) {
            response = new Response(400, Map.of("message", String.valueOf(e.getMessage())));
        }
        byte[] bytes = response.body == null ? new byte[0] : response.body instanceof byte[] ? (byte[]) response.body
                : gson.toJson(response.body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(response.code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
