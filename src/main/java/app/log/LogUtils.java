/*
 * Formats strings for Android's log, optionally masking them by starring alternate matching
 * characters; logError and logInfo write messages unmasked and drop empty ones.
 */
package app.log;

import android.text.TextUtils;
import android.util.Log;

import java.util.regex.Pattern;

public class LogUtils {

    /**
     * Applied to one character at a time, this matches a digit, an ASCII letter, a '|' (it sits
     * inside the character class) or a CJK character from U+4E00 to U+9FA5.
     */
    public static final Pattern PATTERN = Pattern.compile("[0-9]*[a-z|A-Z]*[\u4e00-\u9fa5]*");

    // Replaces every second matching character (digit, Latin letter or CJK character) with '*'.
    public static String mask(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return msg;
        }
        int length = msg.length();
        // Any one-character message becomes "*", even one the pattern would not match.
        if (1 == length) {
            return String.valueOf('*');
        }
        StringBuilder logBuilder = new StringBuilder(length);
        // index counts matching characters from 1, so the 2nd, 4th and later even-numbered ones
        // are starred; for example, "ab-12" becomes "a*-1*" because '-' is kept and not counted.
        int index = 1;
        for (int i = 0; i < length; i++) {
            char c = msg.charAt(i);
            if (PATTERN.matcher(String.valueOf(c)).matches()) {
                if (index % 2 == 0) {
                    c = '*';
                }
                ++index;
            }
            logBuilder.append(c);
        }
        return logBuilder.toString();
    }

    public static String formatForLog(String message, boolean mask) {
        StringBuilder logBuilder = new StringBuilder(512);
        // A null or empty message yields an empty string rather than null.
        if (!TextUtils.isEmpty(message)) {
            if (mask) {
                logBuilder.append(LogUtils.mask(message));
            } else {
                logBuilder.append(message);
            }
        }
        return logBuilder.toString();
    }

    public static void logError(String tag, String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        Log.e(tag, formatForLog(message, false));
    }

    public static void logInfo(String tag, String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        Log.i(tag, formatForLog(message, false));
    }

}
