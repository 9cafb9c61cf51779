/*
 * The run method plays the whole sequence in order: backend stub routes and data first, then the
 * startup provider, then the engine with the plugin, then each call. send packs alternating key
 * and value arguments into a map and waits for the plugin's reply. It prints the reply as success,
 * error or not implemented, so failing calls show up in the output instead of stopping the run.
 */
package example;

import androidx.startup.InitializationProvider;

import backend.BackendStub;
import backend.SessionRoutes;
import core.AppContext;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import plugin.bridge.IxleraFlutterPlugin;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * The example host: plays the Flutter engine's part for the plugin. It starts the backend
 * stand-in on 127.0.0.1, attaches the plugin to a stand-in engine, sends the method calls that the
 * Dart side would send, and prints what each one answered. Run: mvn -q test -Dtest=ExampleHost
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    /**
     * The engine sends every call on this channel name, so it has to match the name the plugin
     * listens on.
     */
    static final String CHANNEL = "com.appchance.ixlera.flutter.sdk/channel";

    FlutterEngine engine;

    @Test
    public void run() throws Exception {
        BackendStub backend = new BackendStub();
        // Routes are registered before start so the server answers from the first request.
        SessionRoutes.register(backend);
        AppContext.settings.baseUrl = backend.start();
        // Seeds the accepted api key, one user's credentials and an OAuth token bound to that
        // login, used by the calls below.
        backend.put("apiKeys", "demo-key");
        backend.put("users", Map.of("login", "ann@example.com", "password", "secret"));
        backend.put("oauthTokens", Map.of("token", "oauth-token", "login", "ann@example.com"));

        // The application's start: the manifest's startup provider readies WorkManager and the SDK.
        Robolectric.setupContentProvider(InitializationProvider.class, "com.ixlera.sdk.androidx-startup");
        engine = new FlutterEngine(RuntimeEnvironment.getApplication());
        // Adding the plugin attaches it to the engine and its channel.
        engine.getPlugins().add(new IxleraFlutterPlugin());

        send("initializeSDK", "clientApiKey", "demo-key", "appName", "Example", "debugMode", true,
                "androidMessagingServiceType", "GMS");
        send("getClientUuid");
        send("registerForPush", "token", "device-push-token", "areNotificationsEnabled", true);
        // Wrong password, missing password and correct password, so the output shows each answer
        // side by side.
        send("signIn", "login", "ann@example.com", "password", "wrong");
        send("signIn", "login", "ann@example.com");
        send("signIn", "login", "ann@example.com", "password", "secret");
        send("isSignedIn");
        send("setCustomEmail", "email", "ann@example.com");
        send("sendEvent", "eventType", "CUSTOM_EVENT", "eventAction", "example.opened", "eventLabel", "Example",
                "eventParameters", Map.of("origin", "example"));
        send("sendEvent", "eventType", "ADDED_TO_CART_EVENT", "eventLabel", "Cart",
                "eventParameters", Map.of("sku", "sku-1", "amount", 9.99, "language", "pl", "quantity", 2));
        send("flush");
        send("signOut");
        send("authenticateByOAuth", "token", "oauth-token");
        send("getPushes");
        send("handlePushPayload", "push", Map.of("title", "Hello"));
        send("regenerateClientUuid");
        send("destroySession");
        backend.stop();
    }

    void send(String method, Object... keysAndValues) throws Exception {
        Map<String, Object> arguments = new HashMap<>();
        // Arguments alternate key and value; an odd count throws ArrayIndexOutOfBoundsException
        // when reading the last value.
        for (int i = 0; i < keysAndValues.length; i += 2) arguments.put((String) keysAndValues[i], keysAndValues[i + 1]);
        CompletableFuture<String> answer = new CompletableFuture<>();
        // Each outcome completes the future with one line of text, so every path ends the wait.
        engine.getDartExecutor().send(CHANNEL, new MethodCall(method, arguments), new MethodChannel.Result() {
            public void success(Object result) {
                answer.complete("success: " + result);
            }

            public void error(String code, String message, Object details) {
                answer.complete("error: " + code + " " + message);
            }

            public void notImplemented() {
                answer.complete("not implemented");
            }
        });
        // Waits up to 10 seconds; a call that never answers throws TimeoutException and ends the
        // run.
        System.out.println(method + " -> " + answer.get(10, TimeUnit.SECONDS));
    }
}
