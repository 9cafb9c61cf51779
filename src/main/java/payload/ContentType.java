package payload;

/**
 * What a push message's content holds, paired with the code it arrives as under "content-type".
 */
public enum ContentType {

    UNKNOWN("unknown"),

    SIMPLE_PUSH("simple_push"),

    TEMPLATE_BANNER("template_banner"),

    SILENT_SDK_COMMAND("silent_sdk_command"),

    IN_APP_TEST("in_app_test");

    public final String value;

    ContentType(String value) {
        this.value = value;
    }

    /**
     * An unknown or null code returns UNKNOWN, never null.
     */
    public static ContentType fromValue(String value) {
        for (ContentType type : ContentType.values()) {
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
