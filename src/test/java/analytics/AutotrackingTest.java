/*
 * Robolectric tests of automatic screen tracking and lifecycle callbacks once the SDK has started.
 * setUp clears the static singletons, points the SDK at a local backend stub, installs a
 * WorkManager that runs tasks inline and starts the SDK. stored drains the main looper, then
 * collects the labels of stored events that have a given action. The tests cover visited-screen
 * events for activities and fragments, ignored classes, view trackers under the FINE log style, a
 * single app-started event, and start and stop callbacks across leaving, returning and rotation.
 */
package analytics;

import app.push2.PushSdk;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.startup.InitializationProvider;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import app.common.LogStyle;
import app.core.ServiceLocator;
import app.identity.IdentityManager;
import app.identity.SessionManager;
import app.inapp.InAppMessageManager;
import app.inapp.display.DisplayControllerImpl;
import app.inapp2.InAppControllerImpl;
import app.tracker.storage.EventStore;
import app.tracker.storage.StoredEvent;
import core.AppContext;
import core.IxleraSdk;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import prefs.PreferencesProvider;
import time.TimeManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AutotrackingTest {

    /**
     * An activity with no content, for the simplest visited-screen case.
     */
    public static class Plain extends Activity {
    }

    /**
     * Hosts one Shown fragment in a container with a generated id. The savedInstanceState check
     * stops a recreation from adding a second fragment on top of the one the fragment manager
     * restores.
     */
    public static class Host extends FragmentActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout container = new FrameLayout(this);
            container.setId(View.generateViewId());
            setContentView(container);
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction().add(container.getId(), new Shown()).commit();
            }
        }
    }

    public static class Shown extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle state) {
            // Returns a non-null view, so the fragment has a view of its own.
            return new View(inflater.getContext());
        }
    }

    backend.BackendStub backend = new backend.BackendStub();

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Static singletons survive from one test to the next in the same JVM. Nulling them makes
        // start build fresh ones.
        ActivityTracker.instance = null;
        EventTracker.dispatcher = null;
        EventTracker.autotracking = null;
        PushSdk.instance = null;
        AppContext.settings.baseUrl = backend.start();
        ServiceLocator.container = null;
        SessionManager.instance = null;
        IdentityManager.instance = null;
        PreferencesProvider.preferences = null;
        EventStore.instance = null;
        TimeManager.instance = null;
        InAppMessageManager.instance = null;
        DisplayControllerImpl.instance = null;
        InAppControllerImpl.instance = null;
        // Turned off so no time request to the stub is needed; tearDown turns it back on.
        AppContext.Config.Settings.timeSyncEnabled = false;
        // Both executors run work on the calling thread, so WorkManager jobs finish before the
        // call that enqueued them returns.
        androidx.work.Configuration config = new androidx.work.Configuration.Builder()
                .setExecutor(Runnable::run).setTaskExecutor(Runnable::run).build();
        // With this delegate set, WorkManagerImpl.getInstance returns the inline instance.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, config, new WorkManagerTaskExecutor(config.getTaskExecutor()), true));
        IxleraSdk.with(app, "key-1", "Demo").start();
    }

    @After
    public void tearDown() {
        backend.stop();
        WorkManagerImpl.setDelegate(null);
        // The config is static and shared between tests, so every value a test changes is reset
        // here.
        AppContext.config.core.tracking.ignoredClasses.clear();
        AppContext.config.core.tracking.logStyle = LogStyle.PLAIN;
        AppContext.Config.Settings.timeSyncEnabled = true;
    }

    List<String> stored(String action) {
        // Idling the main looper first runs any posted work, so events tracked asynchronously are
        // in the store before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> labels = new ArrayList<>();
        for (StoredEvent e : EventStore.getInstance().getEvents(100)) {
            if (action.equals(e.getEvent().getAction())) labels.add(e.getEvent().getLabel());
        }
        return labels;
    }

    @Test
    public void startingAnActivitySendsOneVisitedScreenNamedByItsClass() {
        Robolectric.buildActivity(Plain.class).setup();
        assertEquals(List.of(Plain.class.getName()), stored("view.visited"));
    }

    @Test
    public void anIgnoredClassSendsNone() {
        AppContext.config.core.tracking.ignoredClasses.add(Plain.class);
        Robolectric.buildActivity(Plain.class).setup();
        assertTrue(stored("view.visited").isEmpty());
    }

    @Test
    public void aFragmentWithAViewSendsItsOwn() {
        // Ignoring the host activity leaves the fragment's own event as the only one.
        AppContext.config.core.tracking.ignoredClasses.add(Host.class);
        Robolectric.buildActivity(Host.class).setup();
        assertEquals(List.of(Shown.class.getName()), stored("view.visited"));
    }

    @Test
    public void fineLogStyleKeepsViewTrackersWhileOnScreen() {
        // Set before setup, so both the activity and the fragment start under FINE.
        AppContext.config.core.tracking.logStyle = LogStyle.FINE;
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class).setup();
        // A root and a content tracker each for the activity and its fragment.
        assertEquals(4, EventTracker.autotracking.trackers.size());
        controller.pause().resume();
        // A pause and resume keeps the count at four, so trackers are not duplicated.
        assertEquals(4, EventTracker.autotracking.trackers.size());
        controller.pause().stop();
        // Stopping removes the trackers of both the activity and its fragment.
        assertTrue(EventTracker.autotracking.trackers.isEmpty());
    }

    @Test
    public void appStartedIsTrackedOnce() {
        assertEquals(List.of("AppStarted"), stored("client.applicationStarted"));
        // A second init throws ExceptionInInitializerError, and the store still holds only one
        // app-started event.
        assertThrows(ExceptionInInitializerError.class, () -> EventTracker.init("key-1", RuntimeEnvironment.getApplication()));
        assertEquals(List.of("AppStarted"), stored("client.applicationStarted"));
    }

    @Test
    public void leavingAndComingBackStopsAndStartsOnceAndARotationNeither() {
        // The manifest's startup provider runs IxleraSDKInitializer, which hands the application to
        // the activity tracker, after WorkManagerInitializer. WorkManager.initialize throws once
        // an earlier test has initialized it while a delegate is set, so it reuses that instance.
        WorkManagerImpl sync = WorkManagerImpl.getInstance();
        // Clears the delegate to see whether a real WorkManager instance exists. If there is none,
        // the delegate is put back so the startup initializer finds an instance instead of
        // initializing a new one.
        WorkManagerImpl.setDelegate(null);
        if (WorkManagerImpl.getInstance() == null) WorkManagerImpl.setDelegate(sync);
        // Runs androidx startup, so the SDK's initializer hands the application to the activity
        // tracker that drives the callbacks below.
        Robolectric.setupContentProvider(InitializationProvider.class, "com.ixlera.sdk.androidx-startup");
        // Restores the inline delegate for the rest of the test.
        WorkManagerImpl.setDelegate(sync);
        // calls[0] counts onStart and calls[1] counts onStop; the array lets the anonymous
        // listener increment both.
        int[] calls = new int[2];
        DisplayControllerImpl.getInstance().setListener(new LifecycleListener() {
            @Override public void onStart() { calls[0]++; }
            @Override public void onStop() { calls[1]++; }
        });
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class).setup();
        // The first activity start gives one start and no stop.
        assertArrayEquals(new int[]{1, 0}, calls);
        controller.pause().stop();
        controller.restart().resume();
        // Leaving and coming back adds one stop and then one start, giving {2, 1}.
        assertArrayEquals(new int[]{2, 1}, calls);

        // A recreation for a configuration change must trigger neither callback, so the counts
        // stay at {2, 1}.
        controller.recreate();
        assertArrayEquals(new int[]{2, 1}, calls);
    }
}
