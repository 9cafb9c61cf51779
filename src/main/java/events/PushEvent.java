package events;

import analytics.Event;
import analytics.EventParams;

import java.util.HashMap;

/**
 * An event known by its name, such as "push.click" or "mobileCampaign.view": the name is its
 * action and the part before the first dot its type.
 */
public class PushEvent extends Event {

    public PushEvent(String name, String label, EventParams params) {
        super(typeOf(name), name, label, params);
    }

    public PushEvent(String name, String label, HashMap<String, Object> params) {
        super(typeOf(name), name, label, params);
    }

    public static String typeOf(String name) {
        int dot = name.indexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }
}
