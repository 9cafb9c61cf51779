package scheduling;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import analytics.Event;

import com.ixlera.sdk.event.worker.EventWorker;

import core.AppContext;

import serialization.EventSerializer;

/**
 * Hands events to EventWorker through WorkManager, one work after the other in a single chain, so
 * the worker stores and sends them in the order they came.
 */
public class Scheduler {

    public static final String WORK_NAME = "ixlera_events";

    public void schedule(Event event) {
        enqueue(new Data.Builder()
                .putString("EVENT_WORKER_ACTION", "add_event")
                .putString("EVENT_KEY", EventSerializer.serialize(event))
                .putString("EVENT_KEY_CLASS", event.getClass().getName())
                .build());
    }

    /**
     * Stops waiting for more events: the worker sends every stored event now.
     */
    public void flush() {
        enqueue(new Data.Builder().putString("EVENT_WORKER_ACTION", "flush").build());
    }

    public final void enqueue(Data input) {
        WorkManager.getInstance(AppContext.getContext())
                .enqueueUniqueWork(WORK_NAME, ExistingWorkPolicy.APPEND_OR_REPLACE,
                        new OneTimeWorkRequest.Builder(EventWorker.class).setInputData(input).build());
    }
}
