package app.inapp.model;

import java.util.List;
import java.util.Map;

/**
 * One in-app campaign as the definitions describe it. A campaign that the definitions name only by
 * its id (no priority) is asked for in full.
 */
public class Campaign {

    public String id;
    /** Null when every user may see the campaign. */
    public String segmentId;
    public Priority priority;
    /** The event names that trigger the campaign. */
    public List<String> triggers;
    /** Event params the event must carry with these values (compared as text). */
    public Map<String, String> expressions;
    public Capping capping;
    /** When the campaign ends, in milliseconds since the epoch; null for never. */
    public Long expiration;

    public String getId() {
        return id;
    }

    public String getSegmentId() {
        return segmentId;
    }

    public Priority getPriority() {
        return priority;
    }

    public List<String> getTriggers() {
        return triggers;
    }

    public Map<String, String> getExpressions() {
        return expressions;
    }

    public Capping getCapping() {
        return capping;
    }

    public Long getExpiration() {
        return expiration;
    }

    /** A lower value comes first. */
    public static class Priority {
        public Integer value;

        public Integer getValue() {
            return value;
        }
    }

    /**
     * lifetime: at most this many displays in all; interval: at least this many seconds between two
     * displays. Null means no limit.
     */
    public static class Capping {
        public Integer lifetime;
        public Long interval;
    }
}
