/*
 * Broadcasts a session-end reason to registered consumers through a lazily created shared
 * instance. handle stores the reason in lastReason before it calls each listener in registration
 * order.
 */
package sync;

import app.common.SessionEndReason;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Tells the registered parts that the session ended, and why; keeps the last reason.
 */
public final class SessionEndHandler {

    public static SessionEndHandler instance;

    /**
     * Copy-on-write, so adding or removing a listener during handle does not disturb the loop in
     * progress.
     */
    public final List<Consumer<SessionEndReason>> listeners = new CopyOnWriteArrayList<>();
    public volatile SessionEndReason lastReason;

    public static synchronized SessionEndHandler getInstance() {
        if (instance == null) {
            instance = new SessionEndHandler();
        }
        return instance;
    }

    public void handle(SessionEndReason reason) {
        lastReason = reason;
        for (Consumer<SessionEndReason> listener : listeners) {
            listener.accept(reason);
        }
    }
}
