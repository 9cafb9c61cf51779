package analytics;

/**
 * An event the app names itself: its own action and label.
 */
public class CustomEvent extends Event {

    public CustomEvent(String action, String label, EventParams params) {
        super("custom", action, label, params);
    }
}
