package app.inapp.capping;

/**
 * Tells when the definitions are due again: never fetched, or fetched longer than the refresh
 * interval ago.
 */
public class CappingManager {

    public static final long REFRESH_INTERVAL_MS = 15 * 60 * 1000L;

    /** When the definitions were last settled; 0 for never. */
    public long lastReset;

    public boolean needsRefresh() {
        return lastReset == 0 || System.currentTimeMillis() - lastReset >= REFRESH_INTERVAL_MS;
    }

    public void reset() {
        lastReset = System.currentTimeMillis();
    }
}
