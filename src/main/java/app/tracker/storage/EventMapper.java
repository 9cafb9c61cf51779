package app.tracker.storage;

import android.content.ContentValues;
import android.database.Cursor;

import analytics.Event;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Maps events to and from TrackerEvent rows (Type, Time, Label, Action, Client, Params). Params and
 * Client are kept as JSON text, so an event read back carries them as the JSON gave them.
 */
public final class EventMapper {

    private static final Type MAP_TYPE = new TypeToken<HashMap<String, Object>>() { }.getType();

    private EventMapper() {
    }

    public static ContentValues toContentValues(Event event, Gson gson) {
        ContentValues values = new ContentValues();
        values.put("Type", event.getType());
        values.put("Time", event.getTime() == null ? null : event.getTime().getTime());
        values.put("Label", event.getLabel());
        values.put("Action", event.getAction());
        values.put("Client", event.getClientData() == null ? null : gson.toJson(event.getClientData()));
        values.put("Params", gson.toJson(event.getParams()));
        return values;
    }

    /**
     * Reads every row of the cursor and closes it.
     */
    public static List<StoredEvent> toStoredEvents(Cursor cursor, Gson gson) {
        List<StoredEvent> events = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                Long time = cursor.isNull(cursor.getColumnIndexOrThrow("Time"))
                        ? null : cursor.getLong(cursor.getColumnIndexOrThrow("Time"));
                Event event = restore(gson,
                        cursor.getString(cursor.getColumnIndexOrThrow("Type")),
                        cursor.getString(cursor.getColumnIndexOrThrow("Action")),
                        cursor.getString(cursor.getColumnIndexOrThrow("Label")),
                        cursor.getString(cursor.getColumnIndexOrThrow("Params")),
                        cursor.getString(cursor.getColumnIndexOrThrow("Client")),
                        time == null ? null : new Date(time));
                events.add(new StoredEvent(cursor.getLong(cursor.getColumnIndexOrThrow("_id")), event));
            }
        } finally {
            cursor.close();
        }
        return events;
    }

    /**
     * The event as it would read back from the store, so it compares equal to a stored copy.
     */
    public static Event normalize(Gson gson, Event event) {
        ContentValues values = toContentValues(event, gson);
        Long time = values.getAsLong("Time");
        return restore(gson, values.getAsString("Type"), values.getAsString("Action"),
                values.getAsString("Label"), values.getAsString("Params"),
                values.getAsString("Client"), time == null ? null : new Date(time));
    }

    private static Event restore(Gson gson, String type, String action, String label,
                                 String params, String client, Date time) {
        HashMap<String, Object> paramMap = params == null ? null : gson.<HashMap<String, Object>>fromJson(params, MAP_TYPE);
        Event event = new StoredEventData(type, action, label, paramMap);
        event.setTime(time);
        if (client != null) {
            event.setClientData(gson.<HashMap<String, Object>>fromJson(client, MAP_TYPE));
        }
        return event;
    }

    /**
     * An event read back from the store; Event itself is abstract.
     */
    static final class StoredEventData extends Event {
        StoredEventData(String type, String action, String label, HashMap<String, Object> params) {
            super(type, action, label, params);
        }
    }
}
