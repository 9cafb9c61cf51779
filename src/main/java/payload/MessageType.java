package payload;

/**
 * How a push message was sent, paired with the code it arrives as under "message-type": shown by
 * the system (notification) or handed to the app only (data).
 */
public enum MessageType {

    UNKNOWN("unknown"),

    NOTIFICATION("notification"),

    DATA("data");

    public final String value;

    MessageType(String value) {
        this.value = value;
    }

    /**
     * An unknown or null code returns UNKNOWN, never null.
     */
    public static MessageType fromValue(String value) {
        for (MessageType type : MessageType.values()) {
            if (type.getValue().equals(value)) {
                return type;
            }
        }
        return UNKNOWN;
    }

    public String getValue() {
        return value;
    }
}
