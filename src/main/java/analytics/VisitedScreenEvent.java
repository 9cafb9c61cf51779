package analytics;

/**
 * A screen of the app was shown; the label names it.
 */
public class VisitedScreenEvent extends Event {

    public VisitedScreenEvent(String label, EventParams params) {
        super("screen", "screen.visited", label, params);
    }
}
