/*
 * Converts a token stored in the old format into a new Registration and sets it on the
 * SessionManager instance, for any version up to 129. The preference value is decoded with
 * TokenCodec and parsed with Gson as a Registration. Its client UUID, expiration, app key value,
 * signature value and token are then passed to Registration.create.
 */
package app.migration;

import android.content.Context;
import android.content.SharedPreferences;

import app.push.model.Registration;
import app.codec.TokenCodec;
import core.AppContext;
import di.AppComponent;
import app.identity.SessionManager;
import app.push.PushState;

import com.google.gson.Gson;

public class LegacyTokenMigrationJob extends Job {

    public int version;

    public String prefsName = "IxleraSDKPrefs";

    public String tokenKey = "client_token";

    public LegacyTokenMigrationJob(int version) {
        this.version = version;
    }

    @Override
    public void run() {
        if (isLegacyVersion()) {
            migrateToken();
        }
    }

    public final void migrateToken() {
        PushState state = SessionManager.getInstance();
        SharedPreferences preferences =
                AppContext.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        Gson gson = AppComponent.getInstance().getGson();
        String tokenJson = TokenCodec.decode(preferences.getString(tokenKey, null));
        Registration legacyToken = gson.fromJson(tokenJson, Registration.class);
        Registration clientToken = null;
        // Any exception while copying, such as a missing app key or signature, is swallowed and
        // leaves clientToken null, so setRegistration then receives null, just as when nothing was
        // stored.
        try {
            if (legacyToken != null) {
                String jwt = legacyToken.getToken();
                clientToken = Registration.create(legacyToken.getClientUuid(),
                        legacyToken.getExpiration(),
                        legacyToken.getAppKey().getValue(),
                        legacyToken.getSignature().getValue(),
                        jwt);
            }
        } catch (Exception ignored) {
        }
        state.setRegistration(clientToken);
    }

    public boolean isLegacyVersion() {
        // The bound is inclusive: 129 migrates and 130 does not, and the unknown version -1 also
        // satisfies it.
        return version <= 129;
    }
}
