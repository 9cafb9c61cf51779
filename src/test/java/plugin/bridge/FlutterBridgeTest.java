/*
 * Drives the Flutter plugin end to end without a Dart side. Each test sends method calls through
 * the engine's messenger on the shared channel, the way Dart would, then checks the answers and
 * what reached the backend stub over HTTP. setUp clears the SDK's static singletons, makes
 * WorkManager run inline, starts the stub with session routes and seed data, and initializes the
 * SDK once. Answers come back as lists, ["ok", result] or ["error", code, message], so a whole
 * answer compares with one assertEquals.
 */
package plugin.bridge;

import static org.junit.Assert.*;

import android.app.Activity;

import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import app.identity.IdentityManager;
import app.identity.SessionManager;
import app.push.AppVersionPreferences;
import backend.BackendStub;
import backend.EventRoutes;
import backend.SessionRoutes;
import com.google.gson.JsonObject;
import core.AppContext;
import flutter.plugin.ActivityListener;
import flutter.plugin.ActivityPluginBridge;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import prefs.PreferencesProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FlutterBridgeTest {

    /**
     * Must match the channel the plugin registers its handler on, or no call reaches it.
     */
    static final String CHANNEL = "com.appchance.ixlera.flutter.sdk/channel";

    BackendStub backend;
    FlutterEngine engine;

    @Before
    public void setUp() throws Exception {
        // The SDK keeps its state in static fields; without nulling them, a test would see the
        // previous test's session, preferences and services.
        SessionManager.instance = null;
        IdentityManager.instance = null;
        PreferencesProvider.preferences = null;
        app.core.ServiceLocator.container = null;
        analytics.EventTracker.dispatcher = null;
        analytics.EventTracker.autotracking = null;
        app.push2.PushSdk.instance = null;
        // The SDK's start tracks the app's start through WorkManager.
        androidx.work.Configuration config = new androidx.work.Configuration.Builder().setExecutor(Runnable::run).build();
        // Both executors run with Runnable::run, so enqueued work finishes on the calling thread
        // before the next assertion.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(RuntimeEnvironment.getApplication(), config, new WorkManagerTaskExecutor(Runnable::run), true));
        backend = new BackendStub();
        SessionRoutes.register(backend);
        // The SDK is pointed at the stub's random local port, so each test talks to its own
        // server.
        AppContext.settings.baseUrl = backend.start();
        // Seed data checked by SessionRoutes: the key initializeSDK registers with, one user, and
        // one OAuth token mapped to the same login.
        backend.put("apiKeys", "key-1");
        backend.put("users", Map.of("login", "ann", "password", "secret"));
        backend.put("oauthTokens", Map.of("token", "oauth-1", "login", "ann"));
        engine = new FlutterEngine(RuntimeEnvironment.getApplication());
        engine.getPlugins().add(new IxleraFlutterPlugin());
        // This first start must succeed; the once-only check in
        // badArgumentsAndRejectedSignInsAnswerErrors relies on it having happened.
        assertEquals(List.of("ok", true), call("initializeSDK", "clientApiKey", "key-1", "appName", "Demo",
                "debugMode", false, "androidMessagingServiceType", "GMS"));
    }

    @After
    public void tearDown() {
        // Stopping the server and clearing the WorkManager delegate keeps the next test away from
        // this test's port and workers.
        backend.stop();
        WorkManagerImpl.setDelegate(null);
    }

    /** Sends a call as the Dart side does and waits for its answer: ["ok", result] or ["error", code, message]. */
    List<Object> call(String method, Object... keysAndValues) throws Exception {
        Map<String, Object> arguments = new HashMap<>();
        // Keys and values alternate, so call("signIn", "login", "ann") sends {login=ann} with no
        // password; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keysAndValues.length; i += 2) arguments.put((String) keysAndValues[i], keysAndValues[i + 1]);
        // Whichever callback the handler uses completes the future, so the test thread can block
        // on it even when the answer comes from another thread.
        CompletableFuture<List<Object>> answer = new CompletableFuture<>();
        engine.getDartExecutor().send(CHANNEL, new MethodCall(method, arguments), new MethodChannel.Result() {
            public void success(Object result) {
                answer.complete(Arrays.asList("ok", result));
            }

            public void error(String code, String message, Object details) {
                answer.complete(Arrays.asList("error", code, message));
            }

            public void notImplemented() {
                answer.complete(List.of("notImplemented"));
            }
        });
        // A handler that never answers fails the test with a TimeoutException after ten seconds
        // instead of hanging.
        return answer.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void sessionCallsReachTheSdkAndTheBackend() throws Exception {
        // This uuid is the reference: push registration, sign-in and OAuth must keep it, and only
        // regenerateClientUuid changes it.
        String uuid = (String) call("getClientUuid").get(1);
        assertEquals(List.of("ok", true), call("registerForPush", "token", "push-1", "areNotificationsEnabled", true));
        JsonObject pushToken = backend.collection("pushTokens").get(0).getAsJsonObject();
        assertEquals(uuid, pushToken.get("clientUuid").getAsString());
        assertEquals("push-1", pushToken.get("token").getAsString());

        assertEquals(List.of("ok", false), call("isSignedIn"));
        assertEquals(List.of("ok", true), call("signIn", "login", "ann", "password", "secret"));
        assertEquals(List.of("ok", true), call("isSignedIn"));
        // A single stored client shows that signIn did not register the client a second time.
        assertEquals(1, backend.collection("clients").size());
        assertEquals(uuid, call("getClientUuid").get(1));
        assertEquals(List.of("ok", true), call("signOut"));
        assertEquals(List.of("ok", false), call("isSignedIn"));
        assertEquals(List.of("ok", true), call("authenticateByOAuth", "token", "oauth-1"));
        assertEquals(List.of("ok", true), call("isSignedIn"));

        assertEquals(List.of("ok", true), call("regenerateClientUuid"));
        assertNotEquals(uuid, call("getClientUuid").get(1));
        // The new uuid drops the signed-in user, so isSignedIn is false again even after the OAuth
        // sign-in.
        assertEquals(List.of("ok", false), call("isSignedIn"));
        assertEquals(List.of("ok", true), call("destroySession"));
        assertNull(SessionManager.getInstance().getRegistration());
    }

    @Test
    public void eventAndPushCallsReachTheSdk() throws Exception {
        // Event routes are added only here; setUp registers no /events or /time routes.
        EventRoutes.register(backend);
        String uuid = (String) call("getClientUuid").get(1);
        assertEquals(List.of("ok", true), call("setCustomEmail", "email", "ann@example.com"));
        assertEquals(List.of("ok", true), call("sendEvent", "eventType", "CUSTOM_EVENT", "eventAction", "app.opened",
                "eventLabel", "Demo", "eventParameters", Map.of("origin", "test", "slot", 2, "amount", 129.5)));
        // An unknown type answers code "error" with the enum lookup's message, and the "wished"
        // check below shows it never reached the backend.
        assertEquals(List.of("error", "error", "No enum constant plugin.bridge.PluginMethodHandler.EventType.WISHLIST_EVENT"),
                call("sendEvent", "eventType", "WISHLIST_EVENT", "eventAction", "wished", "eventLabel", "Demo"));
        // Without a language the device's currency is taken; a place without a currency fails the build.
        assertEquals(List.of("ok", true), call("sendEvent", "eventType", "ADDED_TO_CART_EVENT", "eventLabel", "Cart",
                "eventParameters", Map.of("sku", "sku-1", "amount", 9.99)));
        assertEquals("error", call("sendEvent", "eventType", "REMOVED_FROM_CART_EVENT", "eventLabel", "Cart",
                "eventParameters", Map.of("sku", "sku-1", "language", "aq")).get(0));
        // The first flush may only synchronize the time; the next one sends.
        for (int i = 0; i < 3 && backend.collection("events").size() < 3; i++) {
            // Runs up to three flushes and stops once three events are stored; idling the main
            // looper runs the work the SDK posted there before the count is read again.
            assertEquals(List.of("ok", true), call("flush"));
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        String sent = backend.collection("events").toString();
        // The regex needs slot to be followed by a comma or brace, so the integer 2 must not be
        // sent as 2.0.
        assertTrue(sent, sent.contains("\"action\":\"app.opened\"") && sent.contains("\"origin\":\"test\"")
                && sent.contains("ann@example.com") && sent.matches(".*\"slot\":2[,}].*")
                && sent.contains("\"amount\":129.5") && !sent.contains("wished") && sent.contains("\"currency\":\"USD\""));

        backend.put("pushes", Map.of("clientUuid", uuid, "title", "Sale"));
        // The stub filters pushes by client uuid, so seeing the uuid in the answer shows the SDK
        // asked for the right client.
        String pushes = call("getPushes").toString();
        assertTrue(pushes, pushes.startsWith("[ok, [{") && pushes.contains("\"title\":\"Sale\"") && pushes.contains(uuid));
        Map<String, Object> push = Map.of("issuer", "Ixlera", "message-type", "data", "content-type", "simple_push",
                "content", "{\"id\":\"c1\",\"title\":\"Sale\",\"body\":\"Now\"}");
        // Only an Ixlera payload is handled; another issuer answers false rather than an error.
        assertEquals(List.of("ok", true), call("handlePushPayload", "push", push));
        assertEquals(List.of("ok", false), call("handlePushPayload", "push", Map.of("issuer", "Other")));
    }

    @Test
    public void badArgumentsAndRejectedSignInsAnswerErrors() throws Exception {
        assertEquals(List.of("error", "BAD_ARGS", "Missing arguments"), call("signIn", "login", "ann"));
        // This answers BAD_ARGS although the SDK has already started, so argument checks run
        // before the once-only check.
        assertEquals(List.of("error", "BAD_ARGS", "Missing arguments"), call("initializeSDK", "clientApiKey", "k",
                "appName", "Demo", "debugMode", true, "androidMessagingServiceType", "gms"));
        // A second start is refused and changes nothing of the first.
        String lastVersion = AppVersionPreferences.getInstance().getLastSdkVersion();
        assertEquals(List.of("error", "IXLERA", "Init method can be called only once"), call("initializeSDK",
                "clientApiKey", "key-2", "appName", "Demo", "debugMode", false, "androidMessagingServiceType", "GMS"));
        // The refused second start leaves the first API key and the stored SDK version unchanged.
        assertEquals("key-1", AppContext.getAppId());
        assertEquals(lastVersion, AppVersionPreferences.getInstance().getLastSdkVersion());
        // A backend 401 comes back with the status as the code and "Unauthorized" as the message,
        // not the backend's own error text.
        assertEquals(List.of("error", "401", "Unauthorized"), call("signIn", "login", "ann", "password", "wrong"));
        assertEquals(List.of("error", "401", "Unauthorized"), call("authenticateByOAuth", "token", "forged"));
        assertEquals(List.of("ok", false), call("isSignedIn"));
    }

    @Test
    public void activityBridgeTellsItsListenersOfEngineAndActivity() {
        // Building the bridge attaches its plugin to the engine at once, so engineBinding is set
        // before any listener exists.
        ActivityPluginBridge bridge = new ActivityPluginBridge(engine);
        assertNotNull(bridge.plugin.engineBinding);
        List<String> heard = new ArrayList<>();
        // The listener joins after the engine attach, so "engine" is never heard; no config change
        // happens, so "again" is never heard either.
        bridge.plugin.listeners.add(new ActivityListener() {
            public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) { heard.add("engine"); }
            public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) { heard.add("engine gone"); }
            public void onAttachedToActivity(ActivityPluginBinding binding) { heard.add("activity"); }
            public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) { heard.add("again"); }
            public void onDetachedFromActivity() { heard.add("activity gone"); }
        });
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        engine.getPlugins().attachToActivity(activity);
        assertSame(activity, bridge.plugin.activityBinding.getActivity());
        engine.destroy();
        // On destroy, the activity is detached before the engine, and the engine binding is
        // cleared afterwards.
        assertEquals(List.of("activity", "activity gone", "engine gone"), heard);
        assertNull(bridge.plugin.engineBinding);
    }
}
