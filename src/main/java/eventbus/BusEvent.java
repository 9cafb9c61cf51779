package eventbus;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One kind of event on the SDK's bus: listeners subscribe to it, publish tells each of them.
 */
public abstract class BusEvent {

    public final List<BusListener> listeners = new CopyOnWriteArrayList<>();

    public void subscribe(BusListener listener) {
        listeners.add(listener);
    }

    public void publish(HashMap<String, Object> eventData) {
        for (BusListener listener : listeners) {
            listener.onEvent(this, eventData);
        }
    }
}
