/*
 * Keeps tracked analytics events in the TrackerEvent table, converting between Event objects and
 * rows through EventMapper with a shared Gson. addEvent lets an application-started event replace
 * all stored ones. Any other event is stored only if no equal event is found among the rows read
 * back by getEvents. Reads return StoredEvent wrappers carrying the row id, which deleteEvents and
 * removeEvent use to delete rows by id. One writable database, opened in the constructor through
 * EventDbHelper, and one Gson are held for the instance's life, and getInstance creates a single
 * shared instance on first call.
 */
package app.tracker.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import analytics.Event;
import com.google.gson.Gson;

import core.AppContext;
import di.AppComponent;
import logging.ConsoleLog;
import logging.DebugLog;

import java.util.List;

public class EventStore implements EventStoreContract {

    public static EventStoreContract getInstance() {
        if (instance == null) {
            instance = new EventStore();
        }

        return instance;
    }

    @Override
    public void deleteEvents(List<StoredEvent> events) {
        // All deletes run in one transaction. If an exception stops the loop before
        // setTransactionSuccessful, endTransaction rolls back and none of the events are removed.
        database.beginTransaction();

        try {
            for (StoredEvent event : events) {
                database.delete("TrackerEvent", "_id = " + event.getId(), null);
            }
            database.setTransactionSuccessful();
            DebugLog.info(this, "Removing events succeeded");
        } finally {
            database.endTransaction();
            DebugLog.info(this, "Removing events finished.");
        }
    }

    @Override
    public long getEventCount() {
        Cursor cursor = null;

        try {
            cursor = database.query("TrackerEvent", null, null, null, null, null, null);
            cursor.moveToNext();
            // The count comes from getCount on a cursor over the whole table. moveToNext does not
            // change it, and an empty table gives 0.
            return cursor.getCount();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /*
     * If it's a new application started event, remove the stored application started events,
     * otherwise if event is not unique, don't add it
     */
    @Override
    public boolean addEvent(@NonNull Event event) {
        // For an application-started event this removes the older ones and returns true, which
        // skips the duplicate check below so the new event is always inserted.
        final boolean cleared = removeApplicationStartedEvents(event);

        if (!cleared && !isUniqueEvent(event)) {
            return false;
        }

        ContentValues values = EventMapper.toContentValues(event, gson);
        long id = database.insert("TrackerEvent", null, values);
        ConsoleLog.print("Event:\n" + event + "\nwas added successfully!");
        DebugLog.info(this, "Event with id " + id + " was added: " + event);

        // insert returns -1 on failure, so false means the row was not written. The log lines
        // above run either way.
        return id != -1;
    }

    @Override
    public void clearEvents() {
        database.beginTransaction();
        try {
            database.delete("TrackerEvent", null, null);
            database.setTransactionSuccessful();
            DebugLog.info(this, "Removing events succeeded.");
        } finally {
            database.endTransaction();
            DebugLog.info(this, "Removing events finished.");
        }
    }

    @Override
    public List<StoredEvent> getEvents(int limit) {
        // The limit is passed as SQL LIMIT text with no ordering. For example, a limit of 50
        // returns at most 50 rows, in whatever order SQLite yields them.
        Cursor cursor = database.query("TrackerEvent", null, null, null, null, null, null, Integer.toString(limit));
        return EventMapper.toStoredEvents(cursor, gson);
    }

    @Override
    public void removeEvent(@NonNull StoredEvent event) {
        int deletedCount = database.delete("TrackerEvent", "_id = " + event.getId(), null);
        if (deletedCount > 0) {
            DebugLog.info(this, "Removing event with id: " + event.getId() + " succeeded");
        } else {
            DebugLog.error(this, "Removing event with id: " + event.getId() + " failed");
        }
    }

    @NonNull
    public List<StoredEvent> getAllEvents() {
        Cursor cursor = database.query("TrackerEvent", null, null, null, null, null, null);
        return EventMapper.toStoredEvents(cursor, gson);
    }

    public final boolean removeApplicationStartedEvents(@NonNull Event event) {
        // Only an action equal to this exact string triggers replacement. A null action returns
        // false straight away.
        if (event.getAction() == null || !event.getAction().equals("client.applicationStarted")) {
            return false;
        }

        for (StoredEvent storedEvent : getAllEvents()) {
            Event ev = storedEvent.getEvent();

            // Stored events whose action is null or different are kept.
            if (ev != null && ev.getAction() != null && ev.getAction().equals("client.applicationStarted")) {
                removeEvent(storedEvent);
            }
        }

        // Returns true even when no stored event matched, because the caller only uses this to
        // learn that the incoming event was of this kind.
        return true;
    }

    public final boolean isUniqueEvent(@NonNull Event event) {
        // The incoming event is normalized through EventMapper with the same Gson before it is
        // compared by equals with each stored event.
        final Event normalized = EventMapper.normalize(gson, event);

        // Only up to maxCount stored rows are checked, so an equal event outside the rows returned
        // is not detected.
        for (StoredEvent item : getEvents(AppContext.limits.events.maxCount)) {
            if (normalized.equals(item.getEvent())) {
                DebugLog.info(this, "Event is duplicated");
                return false;
            }
        }
        DebugLog.info(this, "Event is unique");
        return true;
    }

    public EventStore() {
        this.gson = AppComponent.getInstance().getGson();
        // The first getWritableDatabase call on a new file runs EventDbHelper.onCreate, which
        // creates the table.
        this.database = (new EventDbHelper()).getWritableDatabase();
    }

    public static EventStore instance;

    public final Gson gson;
    public final SQLiteDatabase database;
}
