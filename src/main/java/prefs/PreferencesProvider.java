/*
 * Lazily creates one shared Preferences instance and hands the same one to every caller.
 */
package prefs;

public final class PreferencesProvider {

    public static Preferences preferences;

    /**
     * Synchronized, so two threads asking at once cannot both see null and create two instances.
     */
    public static synchronized Preferences getPreferences() {
        if (preferences == null) {
            preferences = new Preferences();
        }
        return preferences;
    }
}
