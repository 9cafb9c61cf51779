/*
 * Static entry point that gates and queues analytics events. init runs once: it creates
 * autotracking and the dispatcher, then decides whether to send AppStarted. track, flush and
 * identify all use the dispatcher, so they need init first. shouldSend checks the SDK switch and
 * then a tracking flag chosen by the event's class.
 */
package analytics;

import android.app.Application;

import app.identity.IdentityManager;

import core.AppContext;
import io.AppStartCheckTask;

public abstract class EventTracker {

    public static EventDispatcher dispatcher;
    public static AutotrackingManager autotracking;

    /**
     * Events whose runtime class name is exactly "ug.b" depend on the special flag, and all others
     * on the general flag; a null event returns false.
     */
    public static boolean shouldSend(Event event) {

        if (!AppContext.settings.sdk.isEnabled()) {
            return false;
        }

        if (event == null) {
            return false;
        }

        if (event.getClass().getName().equals("ug.b")) {
            if (AppContext.settings.tracking.special.enabled) {
                return true;
            }
        } else {
            if (AppContext.settings.tracking.general.enabled) {
                return true;
            }
        }

        return false;
    }

    public static void init(String apiKey, Application application) {
        // Both fields must be null, so a second call throws ExceptionInInitializerError.
        if (dispatcher == null && autotracking == null) {
            autotracking = new AutotrackingManager(application);
            dispatcher = new EventDispatcher();
            // Runs after the dispatcher is set, because track enqueues on it.
            checkAppStarted(apiKey);
        } else {
            throw new ExceptionInInitializerError("Init method can be called only once");
        }
    }

    public static void checkAppStarted(String apiKey) {

        // Starts as true, so if the check throws, AppStarted is still tracked.
        boolean shouldTrack = true;
        try {

            // get waits for the task's result, so this call blocks until the check finishes.
            shouldTrack = new AppStartCheckTask().execute(AppContext.getContext()).get();

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (shouldTrack) {
            track(new AppStartedTracker().buildAppStartedEvent("APP_STARTED"));
        }
    }

    /**
     * Call after init; dispatcher is null before it.
     */
    public static void track(Event event) {

        if (shouldSend(event)) {
            dispatcher.enqueueEvent(event);
        }

    }

    public static void flush() {

        // Like identify, this throws NullPointerException if init has not run.
        dispatcher.flushNow();

    }

    public static void identify(String identify) {

        dispatcher.setPhoneNumber(identify);

    }

    /**
     * The email that the dispatcher puts on each event from now on: the session's login email.
     */
    public static void setCustomEmail(String email) {
        IdentityManager.getInstance().setLoginEmail(email);
    }
}
