/*
 * Loads the bundled properties once, at class initialization, and hands them out by key with
 * surrounding whitespace trimmed; ConfigValues does the parsing and clamping on top.
 */
package app.config;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/** The config values that ship with the SDK, read from app/config/config.properties. */
public final class DefaultConfigValues {

    public static final Properties values = load();

    private static Properties load() {
        Properties properties = new Properties();
        // The relative name resolves inside this class's package; if the file is absent or
        // unreadable the set stays empty and every lookup returns null.
        try (InputStream in = DefaultConfigValues.class.getResourceAsStream("config.properties")) {
            if (in != null) {
                properties.load(in);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return properties;
    }

    /** Null when the key is absent. */
    public static String getStringValue(String key) {
        String value = values.getProperty(key);
        return value == null ? null : value.trim();
    }

    public static int getDefaultFlag() {
        return ConfigValues.getIntValue("default_flag", 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
    }
}
