package analytics;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import app.identity.IdentityManager;
import app.identity.SessionManager;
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
import scheduling.Scheduler;
import time.TimeManager;
import ug.AppStartedEvent;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventJobsTest {

    public static class Custom extends Event {
        public Custom(String action, String label) {
            super("custom", action, label, new EventParams.Builder().putString("k", "v").build());
        }
    }

    BackendStub stub;
    Scheduler scheduler = new Scheduler();

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        stub = new BackendStub();
        EventRoutes.register(stub);
        stub.put("apiKeys", "key-1");
        AppContext.settings.baseUrl = stub.start();
        AppContext.instance = new AppContext(app, "key-1", "Demo", null, false);
        SessionManager.instance = null;
        IdentityManager.instance = null;
        PreferencesProvider.preferences = null;
        EventStore.instance = null;
        TimeManager.instance = null;
        AppContext.Config.Settings.timeSyncEnabled = false;
        AppContext.Config.Settings.flushThreshold = 10;
        Configuration config = new Configuration.Builder()
                .setExecutor(Runnable::run).setTaskExecutor(Runnable::run).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, config, new WorkManagerTaskExecutor(config.getTaskExecutor()), true));
    }

    @After
    public void tearDown() {
        stub.stop();
        WorkManagerImpl.setDelegate(null);
        EventStore.instance = null;
        AppContext.Config.Settings.timeSyncEnabled = true;
    }

    void track(Event event) {
        event.setTime(new java.util.Date());
        event.setClientData(new java.util.HashMap<>(java.util.Map.of("id", "c1")));
        scheduler.schedule(event);
        shadowOf(Looper.getMainLooper()).idle();
    }

    void flush() {
        scheduler.cancel();
        shadowOf(Looper.getMainLooper()).idle();
    }

    List<String> received() {
        List<String> labels = new ArrayList<>();
        for (JsonElement e : stub.collection("events")) labels.add(e.getAsJsonObject().get("label").getAsString());
        return labels;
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
        flush();
        assertEquals(List.of("a", "b"), received());
        assertEquals(0, stored());
    }
}
