/*
 * Stores three push-related booleans in the preferences inherited from SharedPrefsBase: the
 * encryption flag, a marker that the flag changed, and whether push registration should happen.
 * getInstance creates a single shared instance on first call. Each getter returns false when its
 * key was never written, so a fresh install reads as encryption off, no change pending and no
 * registration requested.
 */
package app.push;

import app.common.SharedPrefsBase;

public class PushPreferences extends SharedPrefsBase {

    public PushPreferences() {}

    public static PushPreferences instance;

    public static PushPreferences getInstance() {
        if (instance == null)
            instance = new PushPreferences();
        return instance;
    }

    public void setEncryptionFlagChanged(boolean isChanged) {
        this.prefs.edit().putBoolean("push_encryption_flag_change", isChanged).apply();
    }

    public void setEncryptionEnabled(boolean isEnabled) {
        this.prefs.edit().putBoolean("push_encryption_flag", isEnabled).apply();
    }

    public void setShouldRegisterForPush(boolean shouldRegister) {
        this.prefs.edit().putBoolean("should_register_for_push", shouldRegister).apply();
    }

    public boolean isEncryptionFlagChanged() {
        return this.prefs.getBoolean("push_encryption_flag_change", false);
    }

    public boolean isEncryptionEnabled() {
        return this.prefs.getBoolean("push_encryption_flag", false);
    }

    public boolean shouldRegisterForPush() {
        return this.prefs.getBoolean("should_register_for_push", false);
    }
}
