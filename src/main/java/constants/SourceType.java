package constants;

/**
 * Where an event comes from, as sent in its "source" parameter.
 */
public enum SourceType {

    MOBILE_APP("mobile_app");

    public final String value;

    SourceType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
