/*
 * WorkManager task that stores one event passed in its input data. It loads the event class by
 * name, deserializes the JSON into that class and adds the result to the SQLite event store. Like
 * the release worker, it checks the SDK context once in the constructor and fails the work when
 * the context is missing.
 */
package com.ixlera.sdk.injector.inapp.workmanager;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import analytics.Event;
import analytics.buffer.EventStore;
import analytics.buffer.SqliteEventStore;

import core.AppContext;

import logging.DebugLog;

import serialization.EventSerializer;

public class InAppEventsCacheWorker extends Worker {

    public EventStore inAppBuffer;
    public boolean sdkAvailable;

    public InAppEventsCacheWorker(Context context, WorkerParameters params) {
        super(context, params);
        sdkAvailable = isSdkAvailable();
        if (sdkAvailable) {
            inAppBuffer = SqliteEventStore.getInstance();
        }
    }

    @Override
    public Result doWork() {
        // Both keys may be absent, which yields null values here.
        String eventJson = getInputData().getString("event_key");
        String eventClassName = getInputData().getString("event_class_key");

        try {
            if (sdkAvailable) {
                // A null or unknown class name throws at this point and ends in the catch, so the
                // work fails.
                Class<?> eventClass = Class.forName(eventClassName);
                Event event = EventSerializer.deserialize(eventJson, eventClass);
                if (event != null) {
                    bufferEvent(event);
                }
                // A null result from deserialization still returns success; nothing is stored in
                // that case.
                return Result.success();
            } else {
                return Result.failure();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return Result.failure();
    }

    public final void bufferEvent(Event event) {
        // The logged count is taken before the add, so it excludes this event.
        DebugLog.log(this, "Event InAppBuffer count = " + inAppBuffer.count());
        inAppBuffer.add(event);
    }

    public final boolean isSdkAvailable() {
        boolean available = false;
        try {
            available = AppContext.getContext() != null;
        } catch (NullPointerException exception) {
        }
        return available;
    }
}
