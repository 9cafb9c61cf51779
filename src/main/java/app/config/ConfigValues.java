package app.config;

/**
 * Typed lookups over {@link DefaultConfigValues}: the default when a key is absent, then clamped
 * into [min, max].
 */
public final class ConfigValues {

    public static int getIntValue(String key, int defaultVal, int min, int max) {
        String value = DefaultConfigValues.getStringValue(key);
        int result = value == null ? defaultVal : Integer.parseInt(value);
        return Math.max(min, Math.min(max, result));
    }

    public static long getLongValue(String key, long defaultVal, long min, long max) {
        String value = DefaultConfigValues.getStringValue(key);
        long result = value == null ? defaultVal : Long.parseLong(value);
        return Math.max(min, Math.min(max, result));
    }

    public static boolean getBooleanValue(String key, boolean defaultVal) {
        String value = DefaultConfigValues.getStringValue(key);
        return value == null ? defaultVal : Boolean.parseBoolean(value);
    }

    /**
     * Kotlin's default-argument mask: bit 1 stands for defaultVal (0), bit 2 for min and bit 3 for
     * max (the type's bounds); key (bit 0) has no default. marker is unused.
     */
    public static int getIntValueWithDefault(String key, int defaultVal, int min, int max,
                                             int mask, Object marker) {
        return getIntValue(key,
                (mask & 2) != 0 ? 0 : defaultVal,
                (mask & 4) != 0 ? Integer.MIN_VALUE : min,
                (mask & 8) != 0 ? Integer.MAX_VALUE : max);
    }

    public static long getLongValueWithDefault(String key, long defaultVal, long min, long max,
                                               int mask, Object marker) {
        return getLongValue(key,
                (mask & 2) != 0 ? 0L : defaultVal,
                (mask & 4) != 0 ? Long.MIN_VALUE : min,
                (mask & 8) != 0 ? Long.MAX_VALUE : max);
    }
}
