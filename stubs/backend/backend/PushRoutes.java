package backend;

import com.google.gson.JsonElement;

import java.util.Base64;
import java.util.List;

/**
 * Stand-in for the backend's campaign API, on BackendStub. GET /walkthrough gives the last
 * walkthrough put in the "walkthroughs" collection (404 when there is none); GET /pushes gives the
 * "pushes" collection; GET /image?name=N gives the bytes of the "images" entry named N
 * ({"name", "data" in Base64}), 404 when there is none.
 */
public final class PushRoutes {

    public static void register(BackendStub stub) {
        stub.route("GET", "/walkthrough", request -> {
            List<JsonElement> walkthroughs = stub.collection("walkthroughs");
            return walkthroughs.isEmpty() ? new BackendStub.Response(404, null)
                    : new BackendStub.Response(200, walkthroughs.get(walkthroughs.size() - 1));
        });
        stub.route("GET", "/pushes", request -> new BackendStub.Response(200, stub.collection("pushes")));
        stub.route("GET", "/image", request -> {
            for (JsonElement image : stub.collection("images")) {
                if (("name=" + image.getAsJsonObject().get("name").getAsString()).equals(request.query)) {
                    return new BackendStub.Response(200, Base64.getDecoder().decode(image.getAsJsonObject().get("data").getAsString()));
                }
            }
            return new BackendStub.Response(404, null);
        });
    }
}
