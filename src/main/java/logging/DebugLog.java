package logging;

import android.util.Log;

/**
 * The SDK's internal log (android.util.Log). The tag is the given string, or the simple class
 * name of the given object.
 */
public final class DebugLog {

    public static String tag(Object source) {
        return source instanceof String ? (String) source : source.getClass().getSimpleName();
    }

    public static void log(Object source, String message) {
        Log.v(tag(source), String.valueOf(message));
    }

    public static void debug(Object source, String message) {
        Log.d(tag(source), String.valueOf(message));
    }

    public static void info(Object source, String message) {
        Log.i(tag(source), String.valueOf(message));
    }

    public static void warn(Object source, String message) {
        Log.w(tag(source), String.valueOf(message));
    }

    public static void error(Object source, String message) {
        Log.e(tag(source), String.valueOf(message));
    }
}
