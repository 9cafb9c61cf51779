package app.inapp.model;

import java.util.HashMap;

/**
 * The values a campaign's message is rendered with.
 */
public class EventContext {

    public final HashMap<String, Object> attributes;

    public EventContext(HashMap<String, Object> attributes) {
        this.attributes = attributes;
    }
}
