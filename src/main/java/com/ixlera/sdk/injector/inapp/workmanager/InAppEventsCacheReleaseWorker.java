/*
 * WorkManager task that replays cached events. It reads every stored event, passes each non-null
 * one to the in-app controller's campaign check, then removes the events it read from the store.
 * The SDK context is checked once in the constructor; if it is absent, the stores are never
 * fetched and the work reports failure.
 */
package com.ixlera.sdk.injector.inapp.workmanager;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.inapp.InAppController;
import app.inapp.InAppMessageManager;

import analytics.Event;
import analytics.buffer.EventStore;
import analytics.buffer.SqliteEventStore;
import app.tracker.storage.StoredEvent;

import core.AppContext;

import java.util.List;

public class InAppEventsCacheReleaseWorker extends Worker {

    public boolean sdkAvailable;
    public InAppController eventDispatcher;
    public EventStore cacheStore;

    public InAppEventsCacheReleaseWorker(Context context, WorkerParameters params) {
        super(context, params);

        // Computed once per worker; doWork relies on it, because the two stores stay null when it
        // is false.
        sdkAvailable = isSdkAvailable();
        if (sdkAvailable) {
            cacheStore = SqliteEventStore.getInstance();
            eventDispatcher = InAppMessageManager.getInstance();
        }
    }

    @Override
    public Result doWork() {
        try {
            if (sdkAvailable) {
                List<StoredEvent> events = cacheStore.getEvents();
                for (StoredEvent storedEvent : events) {
                    Event event = storedEvent.getEvent();
                    if (event != null) {
                        eventDispatcher.checkCampaigns(event);
                    }
                }

                // Runs only after every event was checked; if checkCampaigns throws, removal is
                // skipped and the events stay stored.
                cacheStore.removeEvents(events);

                return Result.success();
            } else {
                return Result.failure();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Reached only after a caught throwable; failure tells WorkManager not to retry this work.
        return Result.failure();
    }

    public final boolean isSdkAvailable() {
        boolean available = false;
        try {
            // A NullPointerException while reading the context also counts as unavailable.
            available = AppContext.getContext() != null;
        } catch (NullPointerException exception) {
        }
        return available;
    }
}
