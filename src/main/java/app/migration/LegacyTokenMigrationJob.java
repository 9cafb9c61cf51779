package app.migration;

import android.content.Context;
import android.content.SharedPreferences;

import app.auth.ClientToken;
import app.codec.TokenCodec;
import app.context.AppContext;
import app.core.AppComponent;
import app.identity.SessionManager;
import app.push.PushState;

import com.google.gson.Gson;

/**
 * Rebuilds the client token from encoded legacy preferences. It runs only when the stored version
 * is 129 or lower.
 */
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
        Gson gson = AppComponent.getCore().getLogger();
        // Decoding and parsing sit outside the try, so malformed stored JSON throws out of run().
        String encoded = TokenCodec.decode(preferences.getString(tokenKey, null));
        ClientToken legacyToken = gson.fromJson(encoded, ClientToken.class);
        ClientToken clientToken = null;
        try {
            // A missing appKey or signature throws inside the try. The exception is swallowed and
            // clientToken stays null.
            if (legacyToken != null) {
                String jwt = legacyToken.getToken();
                clientToken = ClientToken.create(legacyToken.getClientUuid(),
                        legacyToken.getExpiration(),
                        legacyToken.getAppKey().getValue(),
                        legacyToken.getSignature().getValue(),
                        jwt);
            }
        } catch (Exception ignored) {
        }
        // Called even when nothing was read, so the registration is then set to null.
        state.setRegistration(clientToken);
    }

    public boolean isLegacyVersion() {
        return version <= 129;
    }
}
