/*
 * Storage contract for buffered tracker events: count them, add one and report success, read
 * stored rows back, and delete a given set.
 */
package analytics.buffer;

import analytics.Event;
import app.tracker.storage.StoredEvent;

import java.util.List;

public interface EventStore {
    long count();

    boolean add(Event event);

    List<StoredEvent> getEvents();

    void removeEvents(List<StoredEvent> events);
}
