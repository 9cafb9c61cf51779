package range;

/** A closed range of HTTP status codes. */
public final class StatusRange {

    public final int min;
    public final int max;

    public StatusRange(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public boolean contains(int code) {
        return code >= min && code <= max;
    }
}
