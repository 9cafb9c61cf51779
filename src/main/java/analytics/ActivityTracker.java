/*
 * Keeps a stack of the app's live activities, with the most recently created or started one on
 * top, and tells one listener when the app as a whole moves to the foreground or background.
 * initialize registers lifecycle callbacks on the Application. Those callbacks then update the
 * stack, the started-activity count and the configuration-change flag, all held on this instance.
 * getInstance lazily creates a shared instance. addListener replaces the default empty listener,
 * and the callbacks read the listener field each time, so a listener set after initialize still
 * receives onStart and onStop. Activities of the two notification receiver classes stay off the
 * stack when created or started, but they are still counted.
 */
package analytics;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.ixlera.sdk.injector.receiver.NotificationActionButtonClickReceiver;
import com.ixlera.sdk.injector.receiver.NotificationOpenedReceiver;

import java.util.Arrays;
import java.util.List;
import java.util.Stack;

public class ActivityTracker implements SdkCore {

    /**
     * The class check uses List.contains, which compares Class objects by equals, so only these
     * exact classes are excluded and subclasses still go on the stack.
     */
    public static final Class<?> openedReceiverClass = NotificationOpenedReceiver.class;
    public static final Class<?> actionReceiverClass = NotificationActionButtonClickReceiver.class;

    public final List<Class<?>> ignoredClasses;

    public static SdkCore instance;

    public EmptyLifecycleListener listener;

    /**
     * Creates the instance on the first call and returns whatever the static field holds after
     * that.
     */
    public static SdkCore getInstance() {
        if (instance == null) {
            instance = new ActivityTracker();
        }
        return instance;
    }

    /**
     * Each activity appears at most once, because the callbacks remove it before pushing and only
     * push from save-state when it is absent; the top is the latest one created or started.
     */
    public final Stack<Activity> activities = new Stack<>();
    /**
     * Counts activities between started and stopped; it reaches 0 when none is visible.
     */
    public int activeCount = 0;
    /**
     * Holds the isChangingConfigurations value of the last stopped activity. On rotation, the stop
     * sets it to true, so 1→0 gives no onStop; the recreated activity's start then takes 0→1 while
     * it is still true, so there is no onStart either. It resets only at the next stop.
     */
    public boolean changingConfig = false;

    public ActivityTracker() {
        // A non-null default lets the callbacks call the listener before addListener is used.
        this.listener = EmptyLifecycleListener.EMPTY;

        ignoredClasses = Arrays.asList(openedReceiverClass, actionReceiverClass);
    }


    @Override
    public void addListener(EmptyLifecycleListener listener) {
        this.listener = listener;
    }

    @Override
    public void initialize(Application application) {
        registerCallbacks(application);
    }

    public final void registerCallbacks(Application application) {

        application.registerActivityLifecycleCallbacks(
                new Application.ActivityLifecycleCallbacks() {

                    @Override
                    public void onActivityCreated(Activity activity, Bundle bundle) {
                        if (!ignoredClasses.contains(activity.getClass())) {
                            // Removing first moves an already tracked activity to the top instead
                            // of adding a second copy.
                            activities.remove(activity);
                            activities.push(activity);
                        }
                    }

                    @Override
                    public void onActivityStarted(Activity activity) {
                        if (!ignoredClasses.contains(activity.getClass())) {
                            activities.remove(activity);
                            activities.push(activity);
                        }
                        // The count rises for ignored classes too, so a notification receiver
                        // activity alone can trigger onStart.
                        activeCount++;
                        if (activeCount == 1 && !changingConfig) {
                            listener.onStart();
                        }
                    }

                    @Override
                    public void onActivityResumed(Activity activity) {
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {
                    }

                    @Override
                    public void onActivityStopped(Activity activity) {
                        // This is read before the decrement so that the check below uses this
                        // stop's value.
                        changingConfig = activity.isChangingConfigurations();
                        activeCount--;
                        if (activeCount == 0 && !changingConfig) {
                            listener.onStop();
                        }
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                        try {
                            // A tracked activity keeps its position, because set writes the same
                            // activity back at its index; an untracked one is pushed on top. There
                            // is no ignored-class filter here.
                            int i = activities.indexOf(activity);
                            if (i == -1) {
                                activities.push(activity);
                            } else {
                                activities.set(i, activity);
                            }
                        } catch (ArrayIndexOutOfBoundsException ex) {
                            // ignored
                        }
                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {
                        // removeElement drops the first occurrence, which is the only one given
                        // the stack's rule.
                        if (activities.contains(activity)) {
                            activities.removeElement(activity);
                        }
                    }
                }
        );
    }
}
