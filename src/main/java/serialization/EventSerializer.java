package serialization;

import analytics.Event;
import di.AppComponent;

/**
 * Turns an event into JSON text for a work request's input, and back into the event's own class.
 */
public final class EventSerializer {

    private EventSerializer() {
    }

    public static String serialize(Event event) {
        return AppComponent.getInstance().getGson().toJson(event);
    }

    @SuppressWarnings("unchecked")
    public static <T> T deserialize(String json, Class<?> eventClass) {
        return (T) AppComponent.getInstance().getGson().fromJson(json, eventClass);
    }
}
