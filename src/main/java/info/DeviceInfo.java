/*
 * Reports the host app and the device for the AppStarted event. The static methods read their
 * value again on each call through AppContext's context. The fields of Properties are fixed on the
 * first access to that nested class and keep those values, such as the language or notification
 * consent at that moment, until the process ends.
 */
package info;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import androidx.core.app.NotificationManagerCompat;

import core.AppContext;

import java.util.Locale;

/**
 * The device and the host application, as the AppStarted event reports them.
 */
public final class DeviceInfo {

    /**
     * The size comes from the display metrics of the app's resources, in pixels, as width and
     * height.
     */
    public static Point getScreenResolution() {
        DisplayMetrics metrics = AppContext.getContext().getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    public static String getApplicationName(Context context) {
        // String.valueOf turns the label into text; an app without a label gives whatever
        // loadLabel falls back to.
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    public static String getAppVersion() {
        PackageInfo info = packageInfo();
        // Null when packageInfo could not look up the app's own package.
        return info == null ? null : info.versionName;
    }

    public static String getAppVersionCode() {
        PackageInfo info = packageInfo();
        // The integer versionCode as decimal text, for example 42 becomes "42"; null when the
        // lookup fails.
        return info == null ? null : String.valueOf(info.versionCode);
    }

    public static String getDeviceId() {
        // The per-app ANDROID_ID from secure settings.
        return Settings.Secure.getString(AppContext.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean isBackgroundRestricted() {
        ActivityManager manager = (ActivityManager) AppContext.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        // The SDK check comes first so that isBackgroundRestricted, which exists from Android 9
        // (P) on, is never called on older systems; there the result is always false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && manager != null && manager.isBackgroundRestricted();
    }

    public static PackageInfo packageInfo() {
        Context context = AppContext.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    /** Read once, when first used. */
    public static final class Properties {
        public static final String model = Build.MODEL;
        public static final String manufacturer = Build.MANUFACTURER;
        /**
         * Only the screen-size bits of screenLayout are compared: LARGE and XLARGE give "tablet";
         * SMALL, NORMAL and UNDEFINED give "phone".
         */
        public static final String type = (AppContext.getContext().getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "tablet" : "phone";
        public static final String os = "Android";
        public static final String osVersion = Build.VERSION.RELEASE;
        public static final String osLanguage = Locale.getDefault().getLanguage();
        /**
         * "true" or "false" for whether the user allows this app's notifications, read once.
         */
        public static final String systemPushConsent =
                String.valueOf(NotificationManagerCompat.from(AppContext.getContext()).areNotificationsEnabled());
    }
}
