/*
 * Keeps tracker events in the TrackerEvent table through one writable database, and getInstance
 * hands out a lazily created shared store. add filters each event before it inserts anything. An
 * application-start event first deletes every stored start event and is then inserted without a
 * duplicate check. Any other event is rejected when it equals one of the rows returned by
 * getLimitedEvents. Rows are mapped to and from events by EventMapper with the shared Gson, and
 * StoredEvent ids drive deletion.
 */
package analytics.buffer;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import analytics.Event;
import core.AppContext;
import app.tracker.storage.StoredEvent;
import com.google.gson.Gson;
import di.AppComponent;
import logging.ConsoleLog;
import logging.DebugLog;
import app.tracker.storage.EventMapper;

import java.util.List;

public class SqliteEventStore implements EventStore {

    public static SqliteEventStore instance;
    public final SQLiteDatabase database;
    public final Gson gson;

    /**
     * Opening the helper's writable database here creates the table on first use, so every later
     * query can rely on it existing.
     */
    public SqliteEventStore() {
        gson = AppComponent.getInstance().getGson();
        EventDbHelper eventDbHelper = new EventDbHelper();
        database = eventDbHelper.getWritableDatabase();
    }

    public static EventStore getInstance() {
        if (instance == null) {
            instance = new SqliteEventStore();
        }
        return instance;
    }

    @Override
    public void removeEvents(List<StoredEvent> events) {
        // All deletes share one transaction: if any delete throws before setTransactionSuccessful,
        // endTransaction in the finally block rolls every one of them back.
        database.beginTransaction();
        try {
            for (StoredEvent event : events) {
                database.delete("TrackerEvent", "_id = " + event.getId(), null);
            }
            database.setTransactionSuccessful();
            DebugLog.debug(this, "Removing events succeeded");
        } finally {
            database.endTransaction();
            DebugLog.debug(this, "Removing events finished.");
        }
    }

    @Override
    public long count() {
        Cursor cursor = null;
        try {
            cursor = database.query("TrackerEvent", null, null, null, null, null, null);
            cursor.moveToNext();
            // getCount is the number of rows the query matched, which is the whole table; the
            // preceding moveToNext does not change it.
            return cursor.getCount();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public boolean add(Event event) {
        // For example, a new start event removes the stored start events and goes in even if it is
        // identical to a recent row, while a non-start event equal to a recent row returns false
        // without inserting.
        if (!removeExistingStartEvents(event) && !isUnique(event)) {
            return false;
        }

        ContentValues values = EventMapper.toContentValues(event, gson);
        long id = database.insert("TrackerEvent", null, values);
        ConsoleLog.print("Event:\n" + event + "\nwas added successfully!");
        DebugLog.debug(this, "Event with id " + id + " was added: " + event);
        // SQLiteDatabase.insert returns -1 when the row could not be inserted, and that becomes
        // false here.
        return id != -1;
    }

    @Override
    public List<StoredEvent> getEvents() {
        final Cursor cursor = database.query("TrackerEvent", null, null, null, null, null, null);
        return EventMapper.toStoredEvents(cursor, gson);
    }

    // Drops stored application start events; returns whether the new event is one itself.
    public final boolean removeExistingStartEvents(Event newEvent) {
        final String APPLICATION_START_ACTION = "client.applicationStarted";
        String action = newEvent.getAction();
        if (action == null || !action.equals(APPLICATION_START_ACTION)) {
            return false;
        }

        // Every stored row is loaded and checked, and rows whose event is null are left in place.
        for (StoredEvent eventFromDb : getEvents()) {
            Event event = eventFromDb.getEvent();
            if (event != null) {
                action = event.getAction();
                if (action != null && action.equals(APPLICATION_START_ACTION)) {
                    removeEvent(eventFromDb);
                }
            }
        }
        return true;
    }

    public final boolean isUnique(Event newEvent) {
        final Event cleanNewEvent = EventMapper.normalize(gson, newEvent);
        // Only up to duplicateCheckLimit rows are compared, so an equal event outside that window
        // is not detected.
        final List<StoredEvent> lastEventsFromDb = getLimitedEvents(AppContext.config.tracking.duplicateCheckLimit);
        for (StoredEvent storedEvent : lastEventsFromDb) {
            if (cleanNewEvent.equals(storedEvent.getEvent())) {
                DebugLog.debug(this, "Event is duplicated");
                return false;
            }
        }
        DebugLog.debug(this, "Event is unique");
        return true;
    }

    public List<StoredEvent> getLimitedEvents(int limit) {
        // The limit goes into the LIMIT clause, and with no ORDER BY, SQLite decides which rows
        // come back.
        final Cursor cursor = database.query("TrackerEvent", null, null, null, null, null, null, Integer.toString(limit));
        return EventMapper.toStoredEvents(cursor, gson);
    }

    public void removeEvent(StoredEvent event) {
        // delete returns the number of rows removed; 0 means no row had this id, which is only
        // logged as a warning.
        int numRemoved = database.delete("TrackerEvent", "_id = " + event.getId(), null);
        if (numRemoved > 0) {
            DebugLog.debug(this, "Removing event with id: " + event.getId() + " succeeded");
        } else {
            DebugLog.warn(this, "Removing event with id: " + event.getId() + " failed");
        }
    }
}
