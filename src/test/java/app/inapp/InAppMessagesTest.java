/*
 * Robolectric tests for in-app campaign display, run against a local backend stub seeded with
 * segment data and three campaigns. setUp installs a fresh app context, clears the static
 * singletons of the in-app chain, registers the in-app routes, points the base URL at the stub and
 * swaps the display presenter for a list collector, so tests read shown actions instead of UI.
 * Event tests first call foreground, which fires the display listener's onStart and waits for
 * sdkReady; fetching and rendering then run off the test thread. The helpers poll the paused main
 * looper until a condition holds or time runs out.
 */
package app.inapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import analytics.ActivityTracker;
import analytics.Event;
import analytics.EventDispatcher;
import analytics.EventTracker;
import analytics.buffer.SqliteEventStore;
import app.identity.IdentityManager;
import app.identity.SessionManager;
import app.inapp.display.DisplayControllerImpl;
import app.inapp.model.Action;
import app.inapp2.InAppControllerImpl;
import app.inapp2.InAppMessageView;
import com.ixlera.sdk.injector.inapp.ui.IxleraInAppWebView;
import backend.BackendStub;
import backend.InAppRoutes;
import com.ixlera.sdk.injector.inapp.persistence.storage.definitions.InAppDefinitionDatabase;
import com.ixlera.sdk.injector.inapp.persistence.storage.display.InAppDisplayDatabase;
import com.ixlera.sdk.injector.inapp.persistence.storage.eventTrigger.InAppTriggerDatabase;
import com.ixlera.sdk.injector.inapp.persistence.storage.variant.VariantDatabase;
import core.AppContext;
import prefs.PreferencesProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InAppMessagesTest {

    /**
     * Builds a custom event whose action is matched against campaign triggers and whose params
     * carry the plan that campaign expressions compare. The HashMap copy gives the event a mutable
     * map, since Map.of is immutable.
     */
    public static class TestEvent extends Event {
        public TestEvent(String action, String plan) {
            super("custom", action, "label", new HashMap<>(Map.of("plan", plan)));
        }
    }

    /**
     * A fresh stub per test, started in setUp and stopped in tearDown.
     */
    BackendStub backend = new BackendStub();
    /**
     * Every Action handed to the presenter, in order.
     */
    List<Action> shown = new ArrayList<>();
    InAppMessageManager manager;
    DisplayControllerImpl display;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppContext.instance = new AppContext(context, "app-1", "Demo", null, false);
        // Nulling these statics makes each later getInstance build new objects against this
        // context and stub instead of reusing a previous test's.
        SessionManager.instance = null;
        IdentityManager.instance = null;
        PreferencesProvider.preferences = null;
        InAppDefinitionDatabase.instance = null;
        InAppTriggerDatabase.instance = null;
        VariantDatabase.instance = null;
        InAppDisplayDatabase.instance = null;
        SqliteEventStore.instance = null;
        DisplayControllerImpl.instance = null;
        InAppMessageManager.instance = null;
        InAppRoutes.register(backend);
        // start returns the stub's URL, which becomes the base for all SDK requests.
        AppContext.settings.baseUrl = backend.start();
        // Segment "vip" is not the user's; "c3" is a control group; "c1" shows once, for gold plans.
        backend.put("segments", "members");
        backend.put("campaigns", campaign("c2", 0, "vip", null, "<p>vip</p>", false));
        backend.put("campaigns", campaign("c3", 1, null, null, "<p>control</p>", true));
        backend.put("campaigns", campaign("c1", 2, "members", Map.of("plan", "gold"), "<p>Hi {{ plan }}</p>", false));
        // The casts expose package-level fields such as displayController, sdkReady and storage,
        // which the tests read and set.
        manager = (InAppMessageManager) InAppMessageManager.getInstance();
        display = (DisplayControllerImpl) manager.displayController;
        display.presenter = shown::add;
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Builds campaign JSON as the stub serves it. Every campaign has the single trigger
     * "purchase", a lifetime cap of 1 and two variants, of which only the first carries a control
     * flag; segment and expressions are omitted when null.
     */
    static Map<String, Object> campaign(String id, int priority, String segment, Map<String, String> expressions,
                                        String html, boolean control) {
        Map<String, Object> campaign = new HashMap<>();
        campaign.put("id", id);
        campaign.put("priority", Map.of("value", priority));
        if (segment != null) campaign.put("segmentId", segment);
        if (expressions != null) campaign.put("expressions", expressions);
        campaign.put("triggers", List.of("purchase"));
        campaign.put("capping", Map.of("lifetime", 1));
        campaign.put("variants", List.of(Map.of("id", "v1", "html", html, "control", control),
                Map.of("id", "v2", "html", "<p>second</p>")));
        return campaign;
    }

    /**
     * Polls up to 250 times, idling the main looper and sleeping 20 ms each round (at least five
     * seconds in all), then asserts so that a timeout fails the test.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Lets running flows finish, then checks that nothing more was shown. */
    void assertShownCount(int count) throws InterruptedException {
        // A fixed pause is needed here because polling for an unchanged count would pass at once
        // without waiting for late displays.
        Thread.sleep(400);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(count, shown.size());
    }

    void foreground() throws InterruptedException {
        // Readiness is set asynchronously after onStart, so the call must wait for sdkReady before
        // events are checked.
        display.listener.onStart();
        await(() -> manager.sdkReady);
    }

    @Test
    public void matchingEventShowsFirstAllowedCampaignOnceThenCapped() throws Exception {
        foreground();
        // Neither event qualifies for c1: the first has the trigger but the plan silver, failing
        // c1's expression, and the second has gold but a non-trigger action.
        manager.checkCampaigns(new TestEvent("purchase", "silver"));
        manager.checkCampaigns(new TestEvent("other", "gold"));
        assertShownCount(0);

        // c1 now matches, and {{ plan }} in its html is filled from the event params, giving
        // "<p>Hi gold</p>".
        manager.checkCampaigns(new TestEvent("purchase", "gold"));
        await(() -> shown.size() == 1);
        assertEquals("c1", shown.get(0).getCampaignId());
        assertEquals("<p>Hi gold</p>", shown.get(0).getHtml());

        // c1's lifetime cap of 1 blocks a second display.
        manager.checkCampaigns(new TestEvent("purchase", "gold"));
        assertShownCount(1);
    }

    @Test
    public void matchingCampaignsRenderOneAtATimeInPriorityOrder() throws Exception {
        // c4 has no segment or expression, so it matches too, but its priority value 3 is the
        // highest of the four, so it is tried last.
        backend.put("campaigns", campaign("c4", 3, null, null, "<p>later</p>", false));
        foreground();
        manager.checkCampaigns(new TestEvent("purchase", "gold"));
        await(() -> shown.size() == 1);
        assertShownCount(1);
        assertEquals("c1", shown.get(0).getCampaignId());
        // The control group is rendered first; once c1 shows, c4 is never asked for.
        List<String> rendered = new ArrayList<>();
        // Holding the stub's monitor keeps this loop from overlapping any code that synchronizes
        // on the stub.
        synchronized (backend) {
            for (BackendStub.Request request : backend.requests) {
                if (request.path.equals("/inapp/render")) {
                    // Each render request body names its campaign under segment.campaignId; c2
                    // never appears, since its segment is not the user's.
                    rendered.add(request.json().getAsJsonObject().getAsJsonObject("segment").get("campaignId").getAsString());
                }
            }
        }
        assertEquals(List.of("c3", "c1"), rendered);
    }

    @Test
    public void eventBeforeReadyIsCachedAndCheckedOnceReady() throws Exception {
        // The queue caches and replays through WorkManager, run here on a background executor.
        WorkManagerImpl.setDelegate(null);
        // Clearing the delegate lets initialize succeed again, because WorkManager can only be
        // initialized once per process.
        WorkManager.initialize(RuntimeEnvironment.getApplication(), new Configuration.Builder()
                .setExecutor(Executors.newSingleThreadExecutor()).build());
        manager.checkCampaigns(new TestEvent("purchase", "gold"));
        // Before foreground the manager is not ready, so the event is stored as one row instead of
        // being matched.
        await(() -> SqliteEventStore.getInstance().count() == 1);
        assertTrue(shown.isEmpty());

        foreground();
        await(() -> shown.size() == 1);
        assertEquals("c1", shown.get(0).getCampaignId());
        // Once the replayed event has been checked, it is removed from the store.
        await(() -> SqliteEventStore.getInstance().count() == 0);
    }

    @Test
    public void failedFetchStillLetsEventsThroughStoredCampaigns() throws Exception {
        foreground();
        // From here on, every definitions fetch answers 500, after the first foreground has
        // already stored c1's definition.
        backend.route("GET", "/inapp/definitions", request -> new BackendStub.Response(500, null));
        // A new manager starts not ready and has to go through refresh against the failing route.
        InAppMessageManager.instance = null;
        manager = (InAppMessageManager) InAppMessageManager.getInstance();
        manager.foregroundCheckPassed = true;
        // Despite the failed fetch, sdkReady is expected to turn true, and c1 still shows from the
        // stored definitions.
        manager.refresh(true);
        await(() -> manager.sdkReady);

        manager.checkCampaigns(new TestEvent("purchase", "gold"));
        await(() -> shown.size() == 1);
        assertEquals("c1", shown.get(0).getCampaignId());
    }

    @Test
    public void forceSegmentRendersTheVariantAndRunsItsAction() throws Exception {
        // Without foreground or an event, forcing c2 with variant v2 shows that variant's html
        // even though c2's segment is not the user's, and records one display for c2.
        manager.checkForceSegment("c2", "v2");
        await(() -> shown.size() == 1);
        assertEquals("<p>second</p>", shown.get(0).getHtml());
        assertEquals(1, manager.storage.getDisplays("c2").size());
    }

    @Test
    public void messageOpensInTheWebViewAndItsPageReachesTheSdk() {
        List<String> tracked = new ArrayList<>();
        // Tracked events are formatted as name, label and params into a list instead of being
        // queued.
        EventTracker.dispatcher = new EventDispatcher() {
            @Override
            public void enqueueEvent(Event event) {
                tracked.add(event.getName() + " " + event.getLabel() + " " + event.getParams());
            }
        };
        // Fresh tracker and controller singletons are made, and setup drives a plain activity
        // through create, start and resume before the message is shown.
        ActivityTracker.instance = null;
        InAppControllerImpl.instance = null;
        ActivityTracker.getInstance().initialize(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(android.app.Activity.class).setup();
        InAppMessageView messages = new InAppMessageView((InAppControllerImpl) InAppControllerImpl.getInstance());
        Action action = new Action();
        action.html = "<p>Hi</p>";
        messages.show(action);
        IxleraInAppWebView web = messages.view;
        assertNotNull(web.getParent());
        // The page loaded into the web view is an injected script block followed by the action's
        // html; only that tail is checked.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.endsWith("</script>\n<p>Hi</p>"));

        // The bridge object is fetched from the web view's registered JavaScript interfaces and
        // called the way page script would call it.
        InAppMessageView.Bridge page = (InAppMessageView.Bridge) shadowOf(web).getJavascriptInterface("IxleraAndroidSdk");
        // The params string is JSON and reaches the tracker as a map, hence {id=c1} in the
        // formatted line.
        page.trackCustomEvent("promo.clicked", "{\"id\":\"c1\"}", "Promo");
        assertEquals(List.of("promo.clicked Promo {id=c1}"), tracked);
        // close takes effect on the main looper: only after idling is the web view detached and
        // the view field cleared.
        page.close();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(web.getParent());
        assertNull(messages.view);
    }
}
