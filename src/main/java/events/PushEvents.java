package events;

import eventbus.BusEvent;

/**
 * Published when a push is viewed, dismissed or clicked, or one of its buttons is clicked. The
 * data holds the event's name, the campaign's hash and variant, the push data and the button.
 */
public final class PushEvents extends BusEvent {

    public static final String EVENT_NAME = "event_name";
    public static final String VARIANT_ID = "variant_id";
    public static final String CAMPAIGN_HASH = "campaign_hash";
    public static final String CAMPAIGN_DATA = "campaign_data";
    public static final String BUTTON_ID = "button_id";

    public static final PushEvents instance = new PushEvents();

    public static PushEvents getInstance() {
        return instance;
    }
}
