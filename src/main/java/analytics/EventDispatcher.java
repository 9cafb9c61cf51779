/*
 * Stamps each event with hashed client data, the time, its source and any stored phone number and
 * login email, lets the in-app controller check campaigns against it, and queues it in the
 * scheduler. Flushing is debounced on the main looper: each queued event restarts a flushDelay
 * timer. The scheduler therefore flushes only after a quiet period, or when flushNow is called
 * directly.
 */
package analytics;

import android.os.Handler;
import android.os.Looper;

import core.AppContext;

import hashing.IdHasher;

import app.identity.SessionApi;
import app.identity.SessionManager;

import app.inapp.InAppController;
import app.inapp.InAppMessageManager;

import java.util.Date;

import scheduling.Scheduler;

public class EventDispatcher {

    public final SessionApi session = SessionManager.getInstance();
    public final InAppController inAppController = InAppMessageManager.getInstance();
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Runs only once flushDelay passes with no new event, then flushes the scheduler.
     */
    public final Runnable flushTask = new Runnable() {
        @Override
        public void run() {
            flushNow();
        }
    };
    public final Scheduler scheduler = new Scheduler();

    /**
     * Cancels any pending timer first, so a direct flush is not followed by a redundant delayed
     * one.
     */
    public void flushNow() {
        handler.removeCallbacks(flushTask);
        scheduler.flush();
    }

    public void enqueueEvent(Event event) {
        // Client data is the hash of the session's default id, computed again for every event.
        event.setClientData(IdHasher.create(session.getDefaultId()).hash());
        event.setTime(new Date());
        event.setSource();
        // Phone and email are attached only when stored; otherwise the event carries neither.
        if (session.hasPhoneNumber()) event.setCustomIdentify(session.getPhoneNumber());
        if (session.hasIdentity()) event.setCustomEmail(session.getLoginEmail());
        inAppController.checkCampaigns(event);
        scheduler.schedule(event);
        // restart the delayed task after each queued event
        handler.removeCallbacks(flushTask);
        handler.postDelayed(flushTask, AppContext.config.core.flushDelay);
    }

    public void setPhoneNumber(String phoneNumber) {
        session.setPhoneNumber(phoneNumber);
    }
}
