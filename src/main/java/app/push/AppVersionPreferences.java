/*
 * Persists the host app's version code, the host application type, and the last and current SDK
 * version strings in the preferences inherited from SharedPrefsBase, with one setter and one
 * getter per key. getInstance creates a single shared instance on first call. Each getter falls
 * back to a default when its key was never written: -1 for the version code, HostType.UNKNOWN's
 * value for the host type, and defaultValue for both SDK versions.
 */
package app.push;

import app.common.HostType;
import app.common.SharedPrefsBase;

/**
 * Version codes utils to store current and last versions of SDK/App (host apllication)
 */
public class AppVersionPreferences extends SharedPrefsBase {

    public AppVersionPreferences() {}

    public static AppVersionPreferences instance;

    public static AppVersionPreferences getInstance() {
        if (instance == null) {
            instance = new AppVersionPreferences();
        }
        return instance;
    }

    public void setAppVersionCode(int code) {
        // apply() updates the in-memory preferences at once and writes to disk asynchronously, so
        // a following getter already sees the new value.
        this.prefs.edit().putInt("version_app_code", code).apply();
    }

    public void setHostApplicationType(String appType) {
        this.prefs.edit().putString("host_application_type", appType).apply();
    }

    public void setLastSdkVersion(String lastVersion) {
        this.prefs.edit().putString("version_last_sdk", lastVersion).apply();
    }

    public void setCurrentSdkVersion(String currentVersion) {
        this.prefs.edit().putString("version_current_sdk", currentVersion).apply();
    }

    public String getHostApplicationType() {
        return this.prefs.getString("host_application_type", HostType.UNKNOWN.getValue());
    }

    public String getLastSdkVersion() {
        return this.prefs.getString("version_last_sdk", defaultValue);
    }

    public String getCurrentSdkVersion() {
        return this.prefs.getString("version_current_sdk", defaultValue);
    }

    public int getAppVersionCode() {
        return this.prefs.getInt("version_app_code", -1);
    }

    public final String defaultValue = "unknown";
}
