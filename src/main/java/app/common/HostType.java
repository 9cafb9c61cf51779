/*
 * Enumerates host frameworks, each carrying a fixed string value. fromValue maps a string back by
 * exact, case-sensitive match, and returns UNKNOWN for null or unmatched input.
 */
package app.common;

public enum HostType {

    UNKNOWN("unknown_host"),

    NATIVE_ANDROID("native_android_host"),

    REACT_NATIVE("react_native_host"),

    FLUTTER("flutter_host"),

    XAMARIN("xamarin_host"),

    OTHER("other_host");

    public final String value;

    HostType(String value) {
        this.value = value;
    }

    public static HostType fromValue(String value) {
        for (HostType type : HostType.values()) {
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
