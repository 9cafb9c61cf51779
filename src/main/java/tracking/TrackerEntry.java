package tracking;

/**
 * A view tracker under the hash code of the activity or fragment that owns it.
 */
public class TrackerEntry {

    public final int id;
    public final ViewTracker tracker;

    public TrackerEntry(int id, ViewTracker tracker) {
        this.id = id;
        this.tracker = tracker;
    }

    public int getId() {
        return id;
    }
}
