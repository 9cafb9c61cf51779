package info;

import app.push.AppVersionPreferences;

/**
 * SDK versions kept by the SDK's start.
 */
public final class VersionInfo {

    /** Read once, when first used: the SDK version that ran before this start. */
    public static final class Stored {
        public static final String lastSdkVersion = AppVersionPreferences.getInstance().getLastSdkVersion();
    }
}
