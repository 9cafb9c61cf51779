package eventbus;

import java.util.HashMap;

/**
 * Told of each event published on a BusEvent it subscribed to, with the event's data.
 */
public interface BusListener {
    void onEvent(BusEvent event, HashMap<String, Object> eventData);
}
