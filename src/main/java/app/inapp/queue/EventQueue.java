package app.inapp.queue;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import analytics.Event;

import com.ixlera.sdk.injector.inapp.workmanager.InAppEventsCacheReleaseWorker;
import com.ixlera.sdk.injector.inapp.workmanager.InAppEventsCacheWorker;

import core.AppContext;

import serialization.EventSerializer;

/**
 * Holds events that came before the in-app messages were ready: each is cached through
 * InAppEventsCacheWorker, and flush replays the cache through InAppEventsCacheReleaseWorker. Both
 * go in one unique chain, so a flush runs after the events added before it.
 */
public class EventQueue {

    public static final String WORK_NAME = "inapp_events_cache";

    public EventQueueListener listener;

    public void setListener(EventQueueListener listener) {
        this.listener = listener;
    }

    public void add(Event event) {
        Data data = new Data.Builder()
                .putString("event_key", EventSerializer.serialize(event))
                .putString("event_class_key", event.getClass().getName())
                .build();
        enqueue(new OneTimeWorkRequest.Builder(InAppEventsCacheWorker.class).setInputData(data).build());
        if (listener != null) {
            listener.onReady();
        }
    }

    public void flush() {
        enqueue(new OneTimeWorkRequest.Builder(InAppEventsCacheReleaseWorker.class).build());
    }

    private void enqueue(OneTimeWorkRequest request) {
        WorkManager.getInstance(AppContext.getContext())
                .beginUniqueWork(WORK_NAME, ExistingWorkPolicy.APPEND_OR_REPLACE, request)
                .enqueue();
    }
}
