/*
 * Keeps one walkthrough id in shared preferences under a single key, through a lazily created
 * shared instance.
 */
package storage;

import app.common.SharedPrefsBase;

public class PrefsWalkthroughIdStorage
        extends SharedPrefsBase
        implements WalkthroughIdStorage {

    //region: Storage accessor

    public static WalkthroughIdStorage instance;

    /**
     * Created on the first call; later calls return the same object.
     */
    public static WalkthroughIdStorage getInstance() {
        if (instance == null) {
            instance = new PrefsWalkthroughIdStorage();
        }
        return instance;
    }

    //endregion

    //region: WalkthroughIdStorage

    /**
     * @return the stored walkthrough id
     */
    @Override
    public String getWalkthroughId() {
        // Returns null when no id has been stored or it has been cleared.
        return prefs.getString("walkthrough_id", null);
    }

    @Override
    public void setWalkthroughId(String id) {
        // apply updates the in-memory value at once and writes it to disk in the background.
        prefs.edit().putString("walkthrough_id", id).apply();
    }

    /**
     * Clears an active walkthrough record.
     */
    @Override
    public void clearWalkthroughId() {
        prefs.edit().remove("walkthrough_id").apply();
    }

    //endregion
}
