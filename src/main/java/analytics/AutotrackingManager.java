/*
 * Sends a "visited" screen event when an activity starts or when a resumed fragment has a view.
 * When the tracking log style is FINE, it also attaches a root-view tracker and a view-content
 * tracker to each resumed activity or fragment. It only does this if tracking is enabled at
 * construction, which is when it registers the application-wide activity callbacks. On each
 * activity resume it registers fragment callbacks once per FragmentManager. Trackers sit in one
 * shared list, keyed by their owner's hashCode, added on resume and removed on stop.
 */
package analytics;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.common.LogStyle;

import core.AppContext;

import events.ViewEvent;

import java.util.ArrayList;
import java.util.List;

import logging.DebugLog;
import tracking.RootViewTracker;
import tracking.TrackerEntry;
import tracking.ViewContentTracker;
import tracking.ViewTracker;

public class AutotrackingManager {

    /**
     * Managers that already have fragment callbacks; checking this list keeps a resumed activity
     * from registering its manager twice.
     */
    public final List<FragmentManager> fragmentManagers = new ArrayList<>();
    /**
     * Every active tracker paired with the hashCode of its activity or fragment; one id normally
     * owns two entries, a root-view and a content tracker.
     */
    public final ArrayList<TrackerEntry> trackers = new ArrayList<>();
    public final SdkCore core = ActivityTracker.getInstance();

    public final Application application;

    public AutotrackingManager(Application application) {
        this.application = application;
        // The enabled flag is read only here, so enabling tracking later does not register
        // callbacks for this instance.
        if (AppContext.config.core.tracking.enabled) initialize();
    }

    /**
     * Matches are gathered first and removed afterwards, because removing inside the for-each loop
     * would throw ConcurrentModificationException. An id with no entries leaves the list
     * unchanged.
     */
    public final void removeTrackers(int id) {
        List<TrackerEntry> entriesToRemove = new ArrayList<>();
        for (TrackerEntry entry : trackers) {
            if (entry.getId() == id) {
                entriesToRemove.add(entry);
            }
        }
        trackers.removeAll(entriesToRemove);
    }

    public final void trackActivity(Activity activity) {
        View rootView = activity.getWindow().getDecorView();
        // The hashCode is the key that onActivityStopped later passes to removeTrackers to drop
        // both trackers added here.
        int id = activity.hashCode();
        // A resume without a stop, such as after a dialog, replaces the pair it added before.
        removeTrackers(id);
        trackRootView(rootView, id);
        trackViewContents(rootView, id);
    }

    public final void trackViewContents(View view, int id) {
        ViewContentTracker tracker = new ViewContentTracker(view);
        tracker.track();
        addTracker(id, tracker);
    }

    /**
     * Mirrors trackActivity but is rooted at the fragment's own view and keyed by the fragment's
     * hashCode, which onFragmentStopped uses to drop the pair.
     */
    public final void trackFragment(Fragment fragment) {
        View rootView = fragment.getView();
        int id = fragment.hashCode();
        removeTrackers(id);
        trackRootView(rootView, id);
        trackViewContents(rootView, id);
    }

    public final void watchFragmentManager(final FragmentManager fragmentManager) {
        if (!fragmentManagers.contains(fragmentManager)) {
            // Passing true as the last argument makes the callbacks recursive, so fragments in
            // child managers of this manager report through them as well.
            fragmentManager.registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
                @Override
                public void onFragmentResumed(FragmentManager fm, Fragment fragment) {
                    super.onFragmentResumed(fm, fragment);
                    // A fragment without a view produces no screen event.
                    if (hasFragmentView(fragment)) {
                        sendScreenEvent(fragment.getClass());
                    }
                    if (AppContext.config.core.tracking.getLogStyle() == LogStyle.FINE) {
                        trackFragment(fragment);
                    }
                }

                @Override
                public void onFragmentStopped(FragmentManager fm, Fragment fragment) {
                    super.onFragmentStopped(fm, fragment);
                    // Drops both trackers added on resume; a stop with nothing tracked changes
                    // nothing.
                    removeTrackers(fragment.hashCode());
                }

                @Override
                public void onFragmentStarted(FragmentManager fm, Fragment fragment) {
                    super.onFragmentStarted(fm, fragment);
                }

                @Override
                public void onFragmentPaused(FragmentManager fm, Fragment fragment) {
                    super.onFragmentPaused(fm, fragment);
                }
            }, true);

            fragmentManagers.add(fragmentManager);
        }
    }

    /**
     * The class's fully qualified name serves as both the screen name and the "autotrackValue"
     * parameter. The event is always built, but it is handed to EventTracker.track only when the
     * class is not in the configured ignoredClasses.
     */
    public final void sendScreenEvent(Class clazz) {
        EventParams.Builder paramsBuilder = new EventParams.Builder();
        String screenName = clazz.getName();

        paramsBuilder.putString("autotrackValue", screenName);
        ViewEvent event = ViewEvent.create(ViewEvent.ActionType.ViewTrackerEventViewActionTypeVisited, screenName, paramsBuilder.build());

        if (!AppContext.config.core.tracking.ignoredClasses.contains(clazz))
            EventTracker.track(event);
    }

    public final void trackRootView(View rootView, int id) {
        RootViewTracker tracker = new RootViewTracker(rootView);
        tracker.track();
        addTracker(id, tracker);
    }

    /**
     * Appends without deduplication; callers clear the id first through removeTrackers.
     */
    public final void addTracker(int id, ViewTracker tracker) {
        trackers.add(new TrackerEntry(id, tracker));
    }

    public final void initialize() {
        registerLifecycleCallbacks();
    }

    public final void registerLifecycleCallbacks() {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Only activities whose content frame has a root view send a screen event.
                if (hasRootView(activity)) {
                    sendScreenEvent(activity.getClass());
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                try {
                    // For an activity that is not a FragmentActivity, the cast throws
                    // ClassCastException. It is caught and logged, so the FINE-level tracking
                    // below still runs without fragment callbacks.
                    FragmentManager fm = ((FragmentActivity)activity).getSupportFragmentManager();
                    watchFragmentManager(fm);
                } catch (RuntimeException e) {
                    DebugLog.error("ExampleAutotracking", e.toString());
                }
                if (AppContext.config.core.tracking.getLogStyle() == LogStyle.FINE) {
                    trackActivity(activity);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Removing on stop means the next resume builds a fresh pair of trackers.
                removeTrackers(activity.hashCode());
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                try {
                    FragmentManager fm = ((FragmentActivity)activity).getSupportFragmentManager();
                    // Takes the destroyed activity's manager off the watched list; the same cast
                    // failure as on resume is caught and logged.
                    fragmentManagers.remove(fm);
                } catch (RuntimeException e) {
                    DebugLog.error("ExampleAutotracking", e.toString());
                }
            }
        });
    }

    public final boolean hasRootView(Activity activity) {
        return activity.findViewById(android.R.id.content).getRootView() != null;
    }

    public final boolean hasFragmentView(Fragment fragment) {
        return fragment.getView() != null;
    }
}
