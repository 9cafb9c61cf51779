package app.common;

import android.content.Context;
import android.content.SharedPreferences;

import core.AppContext;

/**
 * Base for the SDK's preference stores: they share one preferences file.
 */
public abstract class SharedPrefsBase {

    public static final String PREFS_NAME = "ixlera_sdk_prefs";

    public final SharedPreferences prefs =
            AppContext.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
}
