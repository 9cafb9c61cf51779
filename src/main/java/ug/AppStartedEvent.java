package ug;

import analytics.Event;
import analytics.EventParams;

/**
 * The application-started event: the store keeps one, and the worker sends it alone.
 */
public class AppStartedEvent extends Event {

    public AppStartedEvent(String label, EventParams params) {
        super("client", "client.applicationStarted", label, params);
    }
}
