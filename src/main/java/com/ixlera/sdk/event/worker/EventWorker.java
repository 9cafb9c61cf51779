/*
 * Background work unit that stores analytics events and uploads them in batches through the event
 * API. doWork reads an action from the input data: "add_event" deserializes one event, stores it
 * and tries a send that waits for the flush threshold, while "flush" forces a send. sendEvents
 * loops over stored batches, converting times to server time and sending an app-start event on its
 * own. A successful send deletes the sent rows, and server errors are sorted by handleServerError.
 * The SDK config must exist when the worker is constructed; otherwise the collaborator fields stay
 * null and doWork fails at once.
 */
package com.ixlera.sdk.event.worker;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import analytics.Event;

import api.ApiClient;
import api.EventApi;

import core.AppContext;

import data.ResponseData;

import net.sydalor.ApiError;
import net.sydalor.ErrorBody;
import net.sydalor.FieldError;

import retrofit2.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import logging.ConsoleLog;
import logging.DebugLog;

import app.tracker.storage.EventStoreContract;

import serialization.EventSerializer;

import app.identity.SessionManager;

import app.tracker.storage.EventStore;
import app.tracker.storage.StoredEvent;

import time.TimeManager;

public class EventWorker extends Worker {

    public EventApi eventApi;
    public EventStoreContract eventStorage;
    public TimeManager timeManager;

    /**
     * Set once in the constructor; when false the three fields above stay null and doWork returns
     * failure without using them.
     */
    public final boolean sdkAvailable;

    public EventWorker(Context context,
                       WorkerParameters params) {
        super(context, params);

        sdkAvailable = isSdkInitialized();

        if (sdkAvailable) {
            eventApi = ApiClient.getEventApi();
            eventStorage = EventStore.getInstance();
            timeManager = TimeManager.getInstance();
        }
    }

    @Override
    public Result doWork() {

        if (sdkAvailable) {

            String action = getInputData().getString("EVENT_WORKER_ACTION");
            String eventJson = getInputData().getString("EVENT_KEY");
            String eventClassName = getInputData().getString("EVENT_KEY_CLASS");

            if ("add_event".equals(action)) {

                Event event;

                try {
                    // Class.forName on the stored class name picks the concrete Event subtype; a
                    // missing name, an unknown class or bad JSON all end up in the catch.
                    event = EventSerializer.deserialize(eventJson, Class.forName(eventClassName));
                } catch (Exception e) {
                    e.printStackTrace();
                    ConsoleLog.log("Removing events...");
                    // A payload that can't be read clears the whole store, not only this event,
                    // before the work fails.
                    eventStorage.clearEvents();
                    return Result.failure();
                }

                // A null result from the deserializer is skipped, and the work still reports
                // success.
                if (event != null) {
                    addEvent(event);
                }

            } else if ("flush".equals(action)) {
                sendEvents(true);
            }

            return Result.success();
        } else {
            return Result.failure();
        }
    }

    public final void addEvent(Event event) {

        DebugLog.log(this, "Event count = " + eventStorage.getEventCount());

        // A send is attempted only when the store accepts the event, and it is not forced, so it
        // waits for the flush threshold.
        if (eventStorage.addEvent(event)) {
            sendEvents(false);
        }
    }


    public final void sendEvents(boolean forceSend) {

        long eventCount = eventStorage.getEventCount();
        ConsoleLog.log("Events queue size: " + eventCount);

        boolean isTimeSynchronized = timeManager.isTimeSynchronized();

        // When time sync is enabled but not yet done, this run only starts a sync and returns; the
        // queued events stay stored.
        if (!isTimeSynchronized && AppContext.Config.Settings.timeSyncEnabled) {
            timeManager.synchronize();
            return;
        }

        // With flushThreshold 20, 19 queued events and forceSend false, nothing is sent; a flush
        // or a 20th event starts the loop.
        boolean isReady = forceSend || eventCount >= AppContext.Config.Settings.flushThreshold;

        if (!isReady) return;

        ConsoleLog.log("Sending events started");
        // Each pass takes up to batchSize stored events and re-reads the count at the end, so the
        // loop ends once the store is empty, or earlier on a network error or an unhandled server
        // error.
        while (eventCount > 0) {

            List<StoredEvent> storedEvents = eventStorage.getEvents(AppContext.Config.Settings.batchSize);
            List<Event> events = new ArrayList<>(storedEvents.size());
            boolean applicationStarted = false;
            StoredEvent applicationStartEvent = null;
            for (StoredEvent storedEvent : storedEvents) {
                Event event = storedEvent.getEvent();
                // Times are converted to server time in place on the Event objects before they are
                // sent.
                event.setTime(timeManager.toServerTime(event.getTime()));
                // When the app-start action is found the scan stops; only that event goes out this
                // pass, and the events gathered before it are not deleted and stay stored for a
                // later pass.
                if ((applicationStarted = ("client.applicationStarted".equals(event.getAction())))) {
                    //we need to send only ApplicationStartedEvent at a moment
                    applicationStartEvent = storedEvent;
                    break;
                }
                events.add(event);
            }
            Response<ResponseData> response;
            try {
                // Any exception from the call, such as a network failure, ends the whole send run
                // without deleting anything.
                response = sendRequest(applicationStarted, applicationStartEvent, events);
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.error(this, "Failed to send events: " + e.getMessage());
                ConsoleLog.error("Sending events failed due to connection error");
                return;
            }
            // On a reply that is not successful, the errors are matched against what was actually
            // sent: the single app-start event or the whole batch.
            if (response.isSuccessful()) {
                handleSendSuccess(applicationStarted, applicationStartEvent, storedEvents);
            } else if (!handleServerError(response, applicationStarted
                    ? Collections.singletonList(applicationStartEvent) : storedEvents)) {
                // A false result stops sending, and the events not removed stay stored.
                return;
            }
            eventCount = eventStorage.getEventCount();
        }
        ConsoleLog.log("Sending events finished");
    }

    public final void handleSendSuccess(boolean applicationStarted, StoredEvent applicationStartEvent,
                                   List<StoredEvent> storedEvents) {
        // An app-start send removes only that event and resets the session; otherwise every
        // fetched stored event is deleted, matching the list that was sent.
        if (applicationStarted) {
            eventStorage.removeEvent(applicationStartEvent);
            SessionManager.getInstance().resetSession();
        } else {
            eventStorage.deleteEvents(storedEvents);
        }

        ConsoleLog.log("Sending events succeed");
    }


    /**
     * storedEvents are the events that were sent. Returns true to keep sending and false to stop.
     * An empty error list on a bad request deletes them all. Each field naming "list[n]" removes
     * the event at that index. Any other field stops sending.
     */
    public final boolean handleServerError(Response<ResponseData> response, List<StoredEvent> storedEvents) {

        DebugLog.error(this, "Failed to send events. Server error: " + response.errorBody());
        ApiError error = new ApiError(response);
        ErrorBody errorBody;

        // Only the unauthorized and bad-request statuses are handled; any other status returns
        // false and leaves the events stored.
        switch (error.getStatus()) {
            case UNAUTHORIZED:
                ConsoleLog.error("Sending events failed due to invalid Api Key");
                // Stops the run and leaves the whole batch stored.
                return false;
            case BAD_REQUEST:
                errorBody = error.getErrorBody();
                try {
                    List<FieldError> fieldErrors = errorBody.getErrors();
                    if (fieldErrors.isEmpty()) {
                        eventStorage.deleteEvents(storedEvents);
                    }
                    for (FieldError fieldError : fieldErrors) {
                        String field = fieldError.getField();
                        if (field != null) {
                            // The pattern needs the whole word list followed by a bracketed
                            // number, so "events.list[12].time" matches on "list[12]" while
                            // "mylist[3]" does not match.
                            Pattern p = Pattern.compile("\\blist\\b\\[\\d+]");
                            Matcher m = p.matcher(field);

                            if (m.find()) {
                                // Skips the five characters of "list[" and drops the closing
                                // bracket: "list[12]" gives substring(5, 7), which is 12. The
                                // index refers to the storedEvents passed in, so an out-of-range
                                // number throws and is handled by the catch.
                                int eventIndex = Integer.parseInt(m.group()
                                        .substring(5, m.group().length() - 1));
                                ConsoleLog.error("Sending event:\n" + storedEvents.get(eventIndex).getEvent() +
                                        "\nfailed with message: " + fieldError.getMessage());
                                eventStorage.removeEvent(storedEvents.get(eventIndex));
                            } else {
                                // A field that is not an event index can't be tied to an event, so
                                // the run stops; events already removed in earlier iterations stay
                                // removed.
                                return false;
                            }
                        } else {
                            return false;
                        }
                    }
                } catch (Exception e) {
                    DebugLog.log(this, e.toString());
                    if (errorBody != null) {
                        ConsoleLog.error(errorBody.toString());
                    }
                    return false;
                }
                ConsoleLog.error("Sending events failed");
                // Returning true lets sendEvents re-read the count and continue with whatever
                // remains after the removals.
                return true;
            default:
                return false;
        }
    }

    public final Response<ResponseData> sendRequest(boolean applicationStarted, StoredEvent applicationStartEvent, List<Event> events) throws Exception {
        // The app-start event is sent alone as a one-element list; execute() runs the call
        // synchronously on the worker thread.
        return applicationStarted ? eventApi.send(Collections.singletonList(applicationStartEvent.getEvent())).execute() : eventApi.send(events).execute();
    }

    public final boolean isSdkInitialized() {
        boolean sdkInitialized;

        try {
            // A NullPointerException while reading the config counts as not initialized, the same
            // as a null config.
            sdkInitialized = AppContext.getConfig() != null;
        } catch (NullPointerException e) {
            sdkInitialized = false;
        }

        return sdkInitialized;
    }


}
