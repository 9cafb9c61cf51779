/*
 * Prints SDK messages for the app developer under one fixed tag, at a log level chosen by the
 * method. Each call checks AppContext's debug flag again, so turning it on or off takes effect at
 * once.
 */
package logging;

import android.util.Log;

import core.AppContext;

/**
 * Messages for the app's developer: printed only when the SDK runs in debug mode.
 */
public final class ConsoleLog {

    /**
     * Logcat filters on this tag to show only the SDK's output.
     */
    public static final String TAG = "IxleraSDK";

    public static void log(String message) {
        // String.valueOf prints a null message as "null" rather than failing.
        if (AppContext.isDebugMode()) Log.v(TAG, String.valueOf(message));
    }

    public static void debug(String message) {
        if (AppContext.isDebugMode()) Log.d(TAG, String.valueOf(message));
    }

    public static void info(String message) {
        if (AppContext.isDebugMode()) Log.i(TAG, String.valueOf(message));
    }

    public static void print(String message) {
        // Logs at the same info level as info().
        if (AppContext.isDebugMode()) Log.i(TAG, String.valueOf(message));
    }

    public static void error(String message) {
        if (AppContext.isDebugMode()) Log.e(TAG, String.valueOf(message));
    }
}
