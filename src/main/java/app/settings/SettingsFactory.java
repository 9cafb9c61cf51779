/*
 * Builds a default Settings, which has no fields to set.
 */
package app.settings;

public final class SettingsFactory {

    public static Settings createDefault() {
        return new Settings();
    }
}
