/*
 * Copies an API key and a client token from a private SharedPreferences file into Storage, but
 * only when the job was built with version -1. The key string is saved as read, or as null if it
 * is absent. The token string is first parsed from JSON into a Registration. Storage is fetched
 * from StorageProvider when the job is created.
 */
package app.migration;

import android.content.Context;
import android.content.SharedPreferences;

import app.push.model.Registration;
import core.AppContext;
import di.AppComponent;
import app.storage.Storage;
import app.storage.StorageProvider;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class ApiKeyMigrationJob extends Job {

    public int version;

    public String prefsName = "IxleraSDKPrefs";

    public String tokenKey = "client_token";

    public String apiKeyKey = "client_api_key";

    public final Storage storage = StorageProvider.getStorage();

    public static int unknownVersion = -1;

    public ApiKeyMigrationJob(int version) {
        this.version = version;
    }

    @Override
    public void run() {
        if (isUnknownVersion()) {
            migrateCredentials();
        }
    }

    public final void migrateCredentials() {
        SharedPreferences preferences =
                AppContext.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        Gson gson = AppComponent.getInstance().getGson();
        String apiKey = preferences.getString(apiKeyKey, null);
        storage.saveApiKey(apiKey);
        String token = preferences.getString(tokenKey, null);
        Registration clientToken = null;
        // Malformed JSON is printed and leaves clientToken null. A missing preference gives a null
        // string, which Gson also turns into null, so saveToken(null) runs in both cases.
        try {
            clientToken = gson.fromJson(token, Registration.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        storage.saveToken(clientToken);
    }

    public boolean isUnknownVersion() {
        return version == unknownVersion;
    }
}
