/*
 * Rebuilds the push registration from a stored token when built with a version from 79 to 86. It
 * reads the token preference, passes it through TokenCodec.decode and reads fields from the
 * resulting JSON object. It then sets a Registration on the SessionManager instance, or sets null
 * when any field is missing.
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

import org.json.JSONObject;

public class JsonTokenMigrationJob extends Job {

    public int version;

    public String prefsName = "IxleraSDKPrefs";

    public String tokenKey = "client_token";

    public JsonTokenMigrationJob(int version) {
        this.version = version;
    }

    @Override
    public void run() {
        if (isVersionInRange()) {
            migrateJsonToken();
        }
    }

    public final void migrateJsonToken() {
        PushState state = SessionManager.getInstance();
        SharedPreferences preferences =
                AppContext.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        AppComponent.getInstance().getGson();
        String tokenJson = TokenCodec.decode(preferences.getString(tokenKey, null));
        String tokenValue = null;
        String clientUuid = null;
        long expiration = 0;
        String appKey = null;
        String signature = null;
        // The stored token is a JSON object with single-letter keys; a field that fails to parse stays unset
        try {
            JSONObject json = new JSONObject(tokenJson);
            signature = json.get("e").toString();
            tokenValue = json.get("a").toString();
            clientUuid = json.get("b").toString();
            expiration = Long.parseLong(json.get("c").toString());
            appKey = json.get("d").toString();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        Registration token = null;
        // All five fields must parse and expiration must be non-zero. For example, if key c is
        // absent, parsing stops at that line, appKey stays null and setRegistration receives null.
        if (tokenValue != null && clientUuid != null && expiration != 0 && appKey != null && signature != null) {
            token = Registration.create(clientUuid, expiration, appKey, signature, null);
        }
        state.setRegistration(token);
    }

    /**
     * Both bounds are inclusive: 79 and 86 run the migration, while 78 and 87 do not.
     */
    public boolean isVersionInRange() {
        return version >= 79 && version <= 86;
    }
}
