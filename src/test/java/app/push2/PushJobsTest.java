/*
 * Robolectric tests for push handling end to end: payload filtering, encrypted content,
 * notifications with click, button and dismiss intents, banners, silent commands, forced in-app
 * tests, walkthroughs and event streaming. setUp starts a backend stub with push routes, clears
 * the singletons the SDK builds and installs a WorkManager whose executors run jobs inline, so
 * scheduled work finishes within the step that enqueued it. Each test calls init to create the
 * push SDK with a recording interaction listener, then passes data maps built by payload to
 * handleMessage. Results are read from shadow notifications, started activities, the stored event
 * actions and the listener log; tearDown clears the static WorkManager delegate and dispatcher.
 */
package app.push2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import analytics.EventDispatcher;
import analytics.EventTracker;
import app.common.SessionEndReason;
import app.identity.IdentityManager;
import app.identity.SessionManager;
import app.inapp.InAppMessageManager;
import app.inapp.display.DisplayControllerImpl;
import app.tracker.storage.EventStore;
import app.tracker.storage.StoredEvent;
import backend.BackendStub;
import backend.PushRoutes;
import com.google.gson.JsonParser;
import com.ixlera.sdk.injector.receiver.NotificationActionButtonClickReceiver;
import com.ixlera.sdk.injector.receiver.NotificationClickReceiver;
import com.ixlera.sdk.injector.receiver.NotificationOpenedReceiver;
import com.ixlera.sdk.injector.ui.push.BannerActivity;
import com.ixlera.sdk.injector.ui.walkthrough.WalkthroughActivity;
import com.squareup.picasso.Picasso;
import core.AppContext;
import interaction.InteractionEvent;
import listeners.InteractionListener;
import location.LocationProvider;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import prefs.PreferencesProvider;
import storage.PrefsWalkthroughIdStorage;
import sync.SessionEndHandler;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    /**
     * A simple push with a deep-link click action and one URL button, used by showPush and the
     * encryption test.
     */
    static final String PUSH = "{\"id\":\"c1\",\"variant_id\":2,\"type\":\"push\",\"title\":\"Sale\",\"body\":\"Now\","
            + "\"action_type\":\"deep_link\",\"action\":\"demo://offer\","
            + "\"buttons\":[{\"title\":\"Buy\",\"action_type\":\"open_url\",\"action\":\"https://shop.test/buy\"}]}";
    /**
     * A banner with a single image screen.
     */
    static final String BANNER = "{\"screen\":{\"content\":{\"type\":\"image\",\"order\":0,\"image\":{\"url\":\"u\"}}},\"tracking\":{}}";

    Application app;
    BackendStub stub;
    /**
     * Passed to the SDK through init, so tests can read the location the SDK stores in it.
     */
    LocationProvider location = new LocationProvider();
    List<String> interactions = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        stub = new BackendStub();
        PushRoutes.register(stub);
        AppContext.settings.baseUrl = stub.start();
        AppContext.instance = new AppContext(app, "key-1", "Demo", null, false);
        SessionManager.instance = null;
        IdentityManager.instance = null;
        PreferencesProvider.preferences = null;
        EventStore.instance = null;
        InAppMessageManager.instance = null;
        DisplayControllerImpl.instance = null;
        PrefsWalkthroughIdStorage.instance = null;
        // Runnable::run for both executors makes WorkManager run enqueued work synchronously on
        // the enqueuing thread.
        Configuration config = new Configuration.Builder().setExecutor(Runnable::run).setTaskExecutor(Runnable::run).build();
        // Setting the delegate makes WorkManager's getInstance return this inline-running
        // instance.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, config, new WorkManagerTaskExecutor(config.getTaskExecutor()), true));
        EventTracker.dispatcher = new EventDispatcher();
        PushSdk.instance = null;
    }

    @After
    public void tearDown() {
        stub.stop();
        // The delegate and dispatcher are static and would otherwise carry into later tests.
        WorkManagerImpl.setDelegate(null);
        EventTracker.dispatcher = null;
    }

    void init(boolean subscribe) {
        // init must run before the instance field is read. The listener then logs each callback as
        // a short string, and the expected strings show whether a callback ran and what it
        // received.
        PushSdk.init(subscribe, location, "1", "Demo", "key-1", "Demo");
        PushSdk.instance.interactionListener = new InteractionListener() {
            public void onPushViewed(InteractionEvent e) { interactions.add("view " + e.campaignHash); }
            public void onPushDismissed(InteractionEvent e) { interactions.add("dismiss"); }
            // Clicks report the payload's extra promo value, which shows that top-level payload
            // entries reach campaignData.
            public void onPushClicked(InteractionEvent e) { interactions.add("click " + e.campaignData.get("promo")); }
            public void onPushButtonClicked(InteractionEvent e, String button) { interactions.add("button " + button); }
        };
    }

    /**
     * Builds the data map: issuer and content-type decide whether and how the message is handled,
     * content holds the body, and promo is an extra entry whose passage through the SDK the click
     * tests check.
     */
    static Map<String, String> payload(String issuer, String contentType, String content) {
        Map<String, String> data = new HashMap<>();
        data.put("issuer", issuer);
        data.put("message-type", "data");
        data.put("content-type", contentType);
        data.put("content", content);
        data.put("promo", "p7");
        return data;
    }

    void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            // Unlike the in-app helper, this also advances the main looper's clock by 50 ms each
            // round, so delayed posts get to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(done.getAsBoolean());
    }

    List<String> tracked() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> actions = new ArrayList<>();
        // Reads up to 100 stored events and keeps only their actions, in the order the store
        // returns them.
        for (StoredEvent e : EventStore.getInstance().getEvents(100)) actions.add(e.getEvent().getAction());
        return actions;
    }

    List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    Notification showPush() {
        init(false);
        // handleMessage returns true for an accepted payload, and exactly one notification must
        // result.
        assertTrue(PushSdk.handleMessage(payload("Ixlera", "simple_push", PUSH)));
        assertEquals(1, notifications().size());
        return notifications().get(0);
    }

    @Test
    public void aNotificationClickOpensItsDeepLinkWithThePushDataAndTracksTheClick() {
        Notification notification = showPush();
        assertEquals("Sale", shadowOf(notification).getContentTitle());
        // The content intent targets an activity, so it is launched through buildActivity with the
        // intent the notification saved.
        Robolectric.buildActivity(NotificationOpenedReceiver.class, shadowOf(notification.contentIntent).getSavedIntent()).create();
        Intent opened = shadowOf(app).getNextStartedActivity();
        // The launched intent carries the deep link, is limited to the app's own package, and
        // copies payload extras such as promo, but not the raw content.
        assertEquals(Uri.parse("demo://offer"), opened.getData());
        assertEquals(app.getPackageName(), opened.getPackage());
        assertEquals("p7", opened.getStringExtra("promo"));
        assertNull(opened.getStringExtra("content"));
        // Showing the push tracked push.view and opening it tracked push.click; the listener saw
        // campaign c1 and the promo value p7.
        assertEquals(List.of("push.view", "push.click"), tracked());
        assertEquals(List.of("view c1", "click p7"), interactions);
        // A click without an action type, as the receiver gets it below Android 12, opens nothing.
        Intent bare = shadowOf(notification.contentIntent).getSavedIntent();
        bare.removeExtra("actionType");
        new NotificationClickReceiver().onReceive(app, bare);
        // The receiver still starts an activity, but one with no data URI.
        assertNull(shadowOf(app).getNextStartedActivity().getData());
    }

    @Test
    public void aButtonOpensItsUrlAndDismissalTracksDismiss() throws Exception {
        Notification notification = showPush();
        // The first button's pending intent also launches an activity, which opens the button's
        // URL.
        Robolectric.buildActivity(NotificationActionButtonClickReceiver.class,
                shadowOf(notification.actions[0].actionIntent).getSavedIntent()).create();
        assertEquals(Uri.parse("https://shop.test/buy"), shadowOf(app).getNextStartedActivity().getData());
        // Sending the delete intent is what the system does when the notification is dismissed,
        // and it adds push.dismiss.
        notification.deleteIntent.send();
        assertEquals(List.of("push.view", "push.button.click", "push.dismiss"), tracked());
        assertEquals(List.of("view c1", "button Buy", "dismiss"), interactions);
    }

    @Test
    public void aPayloadFromAnotherIssuerOrOfUnknownTypeIsLeftAlone() {
        init(false);
        // A foreign issuer is refused with false, while a known issuer with an unknown content
        // type is accepted with true but produces no notification and no tracked event.
        assertFalse(PushSdk.handleMessage(payload("Other", "simple_push", PUSH)));
        assertTrue(PushSdk.handleMessage(payload("Ixlera", "poll", PUSH)));
        assertTrue(notifications().isEmpty());
        assertTrue(tracked().isEmpty());
    }

    @Test
    public void encryptedContentIsOpenedWithTheAppKeyFirst() throws Exception {
        init(false);
        // Content sealed under a different key shows nothing, while the same push sealed under
        // key-1 (the key given to AppContext and init) is shown.
        Map<String, String> data = payload("Ixlera", "simple_push", seal(PUSH, "other-key"));
        data.put("content-encryption", "true");
        PushSdk.handleMessage(data);
        assertTrue(notifications().isEmpty());
        data.put("content", seal(PUSH, "key-1"));
        PushSdk.handleMessage(data);
        assertEquals("Sale", shadowOf(notifications().get(0)).getContentTitle());
    }

    /**
     * Produces content in the form the SDK opens: AES-GCM keyed by the SHA-256 of the api key,
     * output as unwrapped base64 of the 12-byte IV followed by the ciphertext and its 128-bit tag.
     */
    static String seal(String text, String apiKey) throws Exception {
        byte[] key = MessageDigest.getInstance("SHA-256").digest(apiKey.getBytes("UTF-8"));
        byte[] iv = new byte[12];
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(iv);
        out.write(cipher.doFinal(text.getBytes("UTF-8")));
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    @Test
    public void aBannerStartsOnceWhileItIsShown() {
        init(false);
        // With in-app messages disabled, the first banner payload starts BannerActivity.
        InAppMessageManager.getInstance().setEnabled(false);
        PushSdk.handleMessage(payload("Ixlera", "template_banner", BANNER));
        assertEquals(BannerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // A second banner arriving while the first is still showing starts nothing.
        PushSdk.handleMessage(payload("Ixlera", "template_banner", BANNER));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void silentCommandsReadTheLocationAndSignOut() {
        init(false);
        // Location permission, an enabled GPS provider and a last known fix at latitude 52.5 let
        // GET_LOCATION copy that fix into the shared provider.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location last = new Location(LocationManager.GPS_PROVIDER);
        last.setLatitude(52.5);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, last);
        PushSdk.handleMessage(payload("Ixlera", "silent_sdk_command", "{\"class_name\":\"Sdk\",\"method_name\":\"GET_LOCATION\"}"));
        assertEquals(52.5, location.location.getLatitude(), 0);
        // SIGN_OUT ends the session with reason SECURITY_EXCEPTION.
        PushSdk.handleMessage(payload("Ixlera", "silent_sdk_command", "{\"class_name\":\"Sdk\",\"method_name\":\"SIGN_OUT\"}"));
        assertEquals(SessionEndReason.SECURITY_EXCEPTION, SessionEndHandler.getInstance().lastReason);
    }

    @Test
    public void anInAppTestRendersItsCampaignByForce() throws Exception {
        init(false);
        PushSdk.handleMessage(payload("Ixlera", "in_app_test", "{\"campaignHash\":\"c9\",\"variantId\":\"v2\"}"));
        // Passes once the stub has seen a render request whose body names campaign c9; no
        // notification is involved.
        await(() -> stub.requests.stream().anyMatch(r -> r.path.equals("/inapp/render") && r.body.contains("c9")));
    }

    @Test
    public void aWalkthroughWithANewHashOpensOnceAfterItsImagesAreFetched() throws Exception {
        // A 2x2 PNG served by the stub as a.png is the walkthrough's only image, and h1 is its
        // hash.
        BufferedImage image = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        stub.collection("images").add(JsonParser.parseString("{\"name\":\"a.png\",\"data\":\""
                + java.util.Base64.getEncoder().encodeToString(png.toByteArray()) + "\"}"));
        stub.collection("walkthroughs").add(JsonParser.parseString("{\"hash\":\"h1\",\"screens\":[{\"content\":{\"type\":\"image\","
                + "\"order\":0,\"image\":{\"url\":\"" + stub.baseUrl() + "image?name=a.png\"}}}]}"));
        // Picasso allows only one singleton per process, and an earlier test may already have set
        // it, so the IllegalStateException is ignored.
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(app).build());
        } catch (IllegalStateException alreadySetByAnEarlierTest) {
        }
        // Subscribing fetches the walkthrough and its image, then starts WalkthroughActivity and
        // stores hash h1.
        init(true);
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(WalkthroughActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("h1", PrefsWalkthroughIdStorage.getInstance().getWalkthroughId());

        // Fetching the same hash again sets currentMessage, but no activity starts, because h1 is
        // already stored.
        PushSdk.instance.currentMessage = null;
        PushSdk.instance.subscribeToMessages(true);
        await(() -> PushSdk.instance.currentMessage != null);
        assertNull(shadowOf(app).getNextStartedActivity());

        // With no walkthrough served, the next subscription clears the stored hash.
        stub.collection("walkthroughs").clear();
        PushSdk.instance.subscribeToMessages(true);
        await(() -> PrefsWalkthroughIdStorage.getInstance().getWalkthroughId() == null);
    }

    @Test
    public void observeEventsStreamsThePushesOfTheBackend() throws Exception {
        // A push seeded before init is delivered to observers as the first element of the first
        // emitted list.
        stub.put("pushes", Map.of("title", "Sale"));
        init(false);
        List<List<Object>> received = new ArrayList<>();
        // Any error delivered to the subscriber fails the test.
        PushSdk.observeEvents().subscribe(received::add, error -> fail());
        await(() -> !received.isEmpty());
        assertEquals("Sale", ((Map<?, ?>) received.get(0).get(0)).get("title"));
    }
}
