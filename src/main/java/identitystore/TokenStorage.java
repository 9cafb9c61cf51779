/*
 * Persists the user identity as a Gson JSON string under one preferences key. load parses it back
 * into an IdentityState, or returns null when nothing has been saved.
 */
package identitystore;

import app.common.SharedPrefsBase;
import app.identity.UserIdentity;
import app.push.PushTokenProvider;

import di.AppComponent;

/**
 * Keeps the identity in preferences as JSON. save(identity) saves it and returns its state.
 */
public class TokenStorage extends SharedPrefsBase implements PushTokenProvider {

    public static final String KEY = "user_identity";

    @Override
    public IdentityState load() {
        String json = prefs.getString(KEY, null);
        return json == null ? null
                : new IdentityState(AppComponent.getInstance().getGson().fromJson(json, UserIdentity.class));
    }

    @Override
    public IdentityState save(UserIdentity userIdentity) {
        // apply writes to disk asynchronously, yet a load straight afterwards still sees the new
        // value from the in-memory preferences.
        prefs.edit().putString(KEY, AppComponent.getInstance().getGson().toJson(userIdentity)).apply();
        return new IdentityState(userIdentity);
    }
}
