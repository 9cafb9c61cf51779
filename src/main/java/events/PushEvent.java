package events;

import analytics.Event;
import analytics.EventParams;

/**
 * What the user did with a push: its action ("push.click", "push.view", ...) and label.
 */
public class PushEvent extends Event {

    public PushEvent(String action, String label, EventParams params) {
        super("push", action, label, params);
    }
}
