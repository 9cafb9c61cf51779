package app.tracker.storage;

import analytics.Event;

import java.util.List;

import scheduling.Scheduler;

/**
 * The stored events waiting to be sent, oldest first.
 */
public interface EventStoreContract {

    /** False when the event was not stored, e.g. a duplicate. */
    boolean addEvent(Event event);

    long getEventCount();

    List<StoredEvent> getEvents(int limit);

    void removeEvent(StoredEvent event);

    void deleteEvents(List<StoredEvent> events);

    void clearEvents();

    /** Has the worker send every stored event now. */
    default void flush() {
        new Scheduler().flush();
    }
}
