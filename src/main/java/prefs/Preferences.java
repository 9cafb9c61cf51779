/*
 * Stores the app id, the API key and the registration in the shared preferences that
 * SharedPrefsBase provides. The registration is stored as JSON through AppComponent's Gson, so
 * that instance must exist before these accessors are called.
 */
package prefs;

import app.common.SharedPrefsBase;
import app.push.model.Registration;

import di.AppComponent;

/**
 * The session's stored values: the app id, the API key and the registration (kept as JSON).
 */
public class Preferences extends SharedPrefsBase {

    public Registration getRegistration() {
        String json = prefs.getString("registration", null);
        // No stored value gives null without parsing.
        return json == null ? null : AppComponent.getInstance().getGson().fromJson(json, Registration.class);
    }

    public void setRegistration(Registration registration) {
        if (registration == null) {
            // Removing the key, rather than writing "null", lets getRegistration return null
            // again.
            prefs.edit().remove("registration").apply();
        } else {
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background.
            prefs.edit().putString("registration", AppComponent.getInstance().getGson().toJson(registration)).apply();
        }
    }

    public String getAppId() {
        return prefs.getString("app_id", null);
    }

    public void setAppId(String appId) {
        prefs.edit().putString("app_id", appId).apply();
    }

    public String getApiKey() {
        return prefs.getString("api_key", null);
    }

    public void setApiKey(String apiKey) {
        prefs.edit().putString("api_key", apiKey).apply();
    }
}
