package events;

import analytics.Event;
import analytics.EventParams;

/**
 * A screen event, such as the visited screen that autotracking sends, labelled with the screen's
 * name.
 */
public class ViewEvent extends Event {

    public ViewEvent(ActionType actionType, String label, EventParams params) {
        super("view", actionType.getValue(), label, params);
    }

    public static ViewEvent create(ActionType actionType, String label, EventParams params) {
        return new ViewEvent(actionType, label, params);
    }

    public enum ActionType {
        ViewTrackerEventViewActionTypeVisited("view.visited");

        public final String value;

        ActionType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
