/*
 * Static entry points for reading configuration values, each passing its arguments unchanged to
 * ConfigValues or DefaultConfigValues and returning the result. Flag and string lookups go to
 * DefaultConfigValues, while int, long and boolean lookups, including the variants taking a mask
 * and marker, go to ConfigValues. No state is kept here, so any use of defaultVal, min or max
 * happens in the delegates.
 */
package app.config;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ConfigValuesKt {

    public static final int getDefaultFlag() {
        return DefaultConfigValues.getDefaultFlag();
    }

    public static final int getIntValue(
            @NotNull String key,
            int defaultVal,
            int min,
            int max
    ) {
        return ConfigValues.getIntValue(key, defaultVal, min, max);
    }

    public static final long getLongValue(
            @NotNull String key,
            long defaultVal,
            long min,
            long max
    ) {
        return ConfigValues.getLongValue(key, defaultVal, min, max);
    }

    /**
     * The result is marked nullable, so callers must be ready for null.
     */
    @Nullable
    public static final String getStringValue(@NotNull String key) {
        return DefaultConfigValues.getStringValue(key);
    }

    public static final boolean getBooleanValue(@NotNull String key, boolean defaultVal) {
        return ConfigValues.getBooleanValue(key, defaultVal);
    }

    /**
     * mask and marker are passed through untouched to the WithDefault delegate, and this method
     * does not read them.
     */
    public static int getIntValue$default(
            String key,
            int defaultVal,
            int min,
            int max,
            int mask,
            Object marker
    ) {
        return ConfigValues.getIntValueWithDefault(key, defaultVal, min, max, mask, marker);
    }

    public static long getLongValue$default(
            String key,
            long defaultVal,
            long min,
            long max,
            int mask,
            Object marker
    ) {
        return ConfigValues.getLongValueWithDefault(key, defaultVal, min, max, mask, marker);
    }
}
