/*
 * Robolectric tests of storing, batching and sending events through EventDispatcher against a
 * local backend stub. setUp registers the event routes, accepts key-1, builds a fresh AppContext,
 * clears the singletons and installs a WorkManager that runs inline. track enqueues an event and
 * flush forces a send; both then drain the main looper. The tests check flushing in a batch after
 * the delay, storing a duplicate once, the handling of bad-request and unauthorized responses,
 * waiting for time sync, and sending the app-started event once and alone.
 */
package analytics;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import app.identity.IdentityManager;
import app.identity.SessionManager;
import app.inapp.InAppMessageManager;
import app.tracker.storage.EventStore;
import backend.BackendStub;
import backend.EventRoutes;
import com.google.gson.JsonElement;
import core.AppContext;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import prefs.PreferencesProvider;
import time.TimeManager;
import ug.AppStartedEvent;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventJobsTest {

    /**
     * A custom event with one fixed param, so two of them differ only by action and label.
     */
    public static class Custom extends Event {
        public Custom(String action, String label) {
            super("custom", action, label, new EventParams.Builder().putString("k", "v").build());
        }
    }

    BackendStub stub;
    EventDispatcher dispatcher;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        stub = new BackendStub();
        EventRoutes.register(stub);
        // Registering key-1 makes the stub accept that key; clearing this collection later makes
        // the stub reject requests as unauthorized.
        stub.put("apiKeys", "key-1");
        AppContext.settings.baseUrl = stub.start();
        AppContext.instance = new AppContext(app, "key-1", "Demo", null, false);
        SessionManager.instance = null;
        IdentityManager.instance = null;
        PreferencesProvider.preferences = null;
        EventStore.instance = null;
        TimeManager.instance = null;
        // Off by default so sends do not wait for a time request; one test turns it on.
        AppContext.Config.Settings.timeSyncEnabled = false;
        Configuration config = new Configuration.Builder()
                .setExecutor(Runnable::run).setTaskExecutor(Runnable::run).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, config, new WorkManagerTaskExecutor(config.getTaskExecutor()), true));
        InAppMessageManager.instance = null;
        dispatcher = new EventDispatcher();
    }

    @After
    public void tearDown() {
        stub.stop();
        WorkManagerImpl.setDelegate(null);
        EventStore.instance = null;
        AppContext.Config.Settings.timeSyncEnabled = true;
        // Puts the threshold back to 10 after the test that lowers it to 1.
        AppContext.Config.Settings.flushThreshold = 10;
    }

    void track(Event event) {
        dispatcher.enqueueEvent(event);
        // Draining the looper lets the work the enqueue posted reach the store.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void flush() {
        dispatcher.flushNow();
        shadowOf(Looper.getMainLooper()).idle();
    }

    List<String> received() {
        List<String> labels = new ArrayList<>();
        for (JsonElement e : stub.collection("events")) labels.add(e.getAsJsonObject().get("label").getAsString());
        return labels;
    }

    long posts() {
        // Counts requests to /events, which is one per batch sent, not one per event.
        return stub.requests.stream().filter(r -> r.path.equals("/events")).count();
    }

    long stored() {
        return EventStore.getInstance().getEventCount();
    }

    @Test
    public void trackedEventsAreFlushedInOneBatchAndLeaveTheStore() {
        track(new Custom("custom.a", "a"));
        track(new Custom("custom.b", "b"));
        assertEquals(2, stored());
        assertTrue(received().isEmpty());
        // Advancing the clock by flushDelay triggers the scheduled flush. Both events go out in
        // one POST and the store empties.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppContext.config.core.flushDelay));
        assertEquals(List.of("a", "b"), received());
        assertEquals(1, posts());
        assertEquals(0, stored());
    }

    @Test
    public void aDuplicateIsStoredOnce() {
        Event event = new Custom("custom.a", "a");
        Event first = new Custom("custom.a", "a");
        Event later = new Custom("custom.a", "a");
        first.setTime(new java.util.Date(1000));
        later.setTime(new java.util.Date(1010));
        // Events with the same action, label and params are equal even with times 1000 and 1010,
        // so the time plays no part in equality.
        assertEquals(first, later);
        assertEquals(1, new java.util.HashSet<>(List.of(first, later)).size());
        track(event);
        // Scheduling the same event object a second time still leaves only one stored event.
        dispatcher.scheduler.schedule(event);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, stored());
    }

    @Test
    public void aBadRequestDropsTheNamedEventsAndUnauthorizedKeepsAll() {
        track(new Custom("custom.a", "a"));
        // An empty action makes the backend reject this event. Only it is dropped: a and c are
        // sent and nothing stays stored.
        track(new Custom("", "b"));
        track(new Custom("custom.c", "c"));
        flush();
        assertEquals(List.of("a", "c"), received());
        assertEquals(0, stored());

        // With no accepted key the stub answers unauthorized, and d and e both stay in the store.
        stub.collection("apiKeys").clear();
        track(new Custom("custom.d", "d"));
        track(new Custom("custom.e", "e"));
        flush();
        assertEquals(2, stored());
        assertEquals(List.of("a", "c"), received());
    }

    @Test
    public void nothingIsSentBeforeTheTimeIsSynchronized() {
        AppContext.Config.Settings.timeSyncEnabled = true;
        // A threshold of 1 makes every track try to send at once.
        AppContext.Config.Settings.flushThreshold = 1;
        track(new Custom("custom.a", "a"));
        // The first track only synchronizes the time. Event a is held back and goes out together
        // with b on the next track.
        assertTrue(received().isEmpty());
        assertTrue(TimeManager.getInstance().isTimeSynchronized());
        track(new Custom("custom.b", "b"));
        assertEquals(List.of("a", "b"), received());

        // A system time-change broadcast marks the time as unsynchronized again.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(TimeManager.getInstance().isTimeSynchronized());
    }

    @Test
    public void appStartedIsSentOnceAndAlone() {
        track(new Custom("custom.a", "a"));
        track(new AppStartedEvent("AppStarted", new EventParams.Builder().build()));
        track(new AppStartedEvent("AppStarted", new EventParams.Builder().build()));
        flush();
        // The second AppStartedEvent is dropped. The start event goes first and alone, then a
        // follows, in two POSTs in all.
        assertEquals(List.of("AppStarted", "a"), received());
        assertEquals(2, posts());
    }

    @Test
    public void aRejectedStartEventIsDroppedAloneAndTheRestIsSent() throws Exception {
        // Keeps the normal handler so the replacement route can pass it every request that does
        // not carry the start event.
        BackendStub.Route events = stub.routes.get("POST /events");
        // A field error on the start event alone, then a rejection without errors.
        for (List<Object> errors : List.<List<Object>>of(List.of(java.util.Map.of("field", "list[0].label", "message", "bad")), List.of())) {
            stub.route("POST", "/events", request -> request.body.contains("client.applicationStarted")
                    ? new BackendStub.Response(400, java.util.Map.of("errors", errors)) : events.handle(request));
            // Received events are cleared so that each pass checks only its own sends.
            stub.collection("events").clear();
            track(new Custom("custom.a", "a"));
            track(new AppStartedEvent("AppStarted", new EventParams.Builder().build()));
            flush();
            // In both passes the start event is dropped, a still arrives, and nothing stays
            // stored.
            assertEquals(List.of("a"), received());
            assertEquals(0, stored());
        }
    }
}
