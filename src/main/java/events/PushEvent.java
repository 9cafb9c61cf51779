package events;

import analytics.Event;
import analytics.EventParams;

/**
 * An event of a push message, such as "push.view", "push.click" or "push.dismiss", labelled with
 * the campaign's title.
 */
public class PushEvent extends Event {

    public PushEvent(String action, String label, EventParams params) {
        super("push", action, label, params);
    }
}
