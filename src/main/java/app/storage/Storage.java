package app.storage;

import app.identity.SessionManager;
import app.push.model.Registration;

import prefs.PreferencesProvider;

/**
 * Where the migrations put what they find: the API key in the session's preferences, the token as
 * the session's registration.
 */
public class Storage {

    public void saveApiKey(String apiKey) {
        PreferencesProvider.getPreferences().setApiKey(apiKey);
    }

    public void saveToken(Registration token) {
        SessionManager.getInstance().setRegistration(token);
    }
}
