/*
 * Bridges SessionEndHandler to this bus. Each constructed instance, including the static one made
 * at class load, adds a listener to the handler that forwards each reason to this object's own
 * subscribers.
 */
package events;

import java.util.HashMap;

import eventbus.BusEvent;
import sync.SessionEndHandler;

/**
 * Published when the session ends, with its reason under "reason".
 */
public final class SessionEvents extends BusEvent {

    public static final SessionEvents instance = new SessionEvents();

    public SessionEvents() {
        SessionEndHandler.getInstance().listeners.add(reason -> {
            HashMap<String, Object> data = new HashMap<>();
            data.put("reason", reason);
            publish(data);
        });
    }

    public static SessionEvents getInstance() {
        return instance;
    }
}
