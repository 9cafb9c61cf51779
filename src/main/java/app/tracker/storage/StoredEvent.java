/*
 * Pairs a TrackerEvent row id with its decoded event in final fields. EventStore uses the id to
 * delete the row.
 */
package app.tracker.storage;

import androidx.annotation.NonNull;

import analytics.Event;

public final class StoredEvent {

    public final long id;

    @NonNull
    public final Event event;

    public StoredEvent(long id, @NonNull Event event) {
        this.id = id;
        this.event = event;
    }

    @NonNull
    public Event getEvent() {
        return event;
    }

    public long getId() {
        return id;
    }
}
