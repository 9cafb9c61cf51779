/*
 * Sends an AppStarted analytics event when general tracking consent arrives before any start event
 * has been seen, and builds that event's parameters from device, connection, version and
 * root-check snapshots. The constructor subscribes to the start and settings buses. onEvent
 * records a start and passes the settings flag on to handleGeneralSettings.
 * EventTracker.checkAppStarted also calls buildAppStartedEvent directly and tracks the result
 * itself.
 */
package analytics;

import android.graphics.Point;

import core.AppContext;
import core.IxleraSdk;
import eventbus.BusEvent;
import eventbus.BusListener;
import eventbus.SettingsEvent;
import eventbus.StartEvent;
import info.ConnectionInfo;
import info.DeviceInfo;
import info.VersionInfo;
import security.RootChecker;
import ug.AppStartedEvent;

import java.util.HashMap;

public class AppStartedTracker implements BusListener {

    /**
     * Set once a StartEvent arrives and never cleared; after that, consent no longer triggers
     * tracking here.
     */
    public boolean appStartedSeen = false;

    public AppStartedTracker() {
        registerListeners();
    }

    public final void registerListeners() {
        StartEvent.getInstance().subscribe(this);
        SettingsEvent.getInstance().subscribe(this);
    }

    @Override
    public void onEvent(BusEvent event, HashMap<String, Object> eventData) {

        // Exact class comparison, so subclasses of these event types are ignored.
        if (event.getClass() == StartEvent.class) {
            appStartedSeen = true;
        }

        // The value is cast to Boolean, so a value of another type throws ClassCastException. A
        // null value is unboxed in handleGeneralSettings only while appStartedSeen is false, and
        // then it throws NullPointerException.
        if (event.getClass() == SettingsEvent.class && eventData.containsKey("general_settings_enabled")) {
            handleGeneralSettings((Boolean) eventData.get("general_settings_enabled"));
        }
    }

    public final void handleGeneralSettings(Boolean consentGranted) {
        // Nothing here sets appStartedSeen, so each grant that arrives before a start event sends
        // another AppStarted.
        if (!appStartedSeen && consentGranted) {
            trackAppStarted();
        }
    }

    public final void trackAppStarted() {
        // Goes through EventTracker.track, so the SDK and general-tracking switches still apply,
        // and the dispatcher must already exist.
        EventTracker.track(
                buildAppStartedEvent("APP_STARTED")
        );
    }

    /**
     * The origin is sent as given; the resolution reads like "1080x1920".
     */
    public AppStartedEvent buildAppStartedEvent(String origin) {

        // The screen resolution is read once, so x and y come from the same Point.
        Point resolution = DeviceInfo.getScreenResolution();

        AppStartedEvent appStarted = new AppStartedEvent(
                "AppStarted",
                new EventParams.Builder()
                        .putString("currentSDKVersion", "5.0.0")
                        .putString("lastSDKVersion", VersionInfo.Stored.lastSdkVersion)
                        .putString("sdkVersionCode", String.valueOf(IxleraSdk.SDK_VERSION))
                        .putString("applicationName", DeviceInfo.getApplicationName(AppContext.getContext()))
                        .putString("version", DeviceInfo.getAppVersion())
                        .putString("appVersionCode", DeviceInfo.getAppVersionCode())
                        .putString("deviceId", DeviceInfo.getDeviceId())
                        .putString("deviceModel", DeviceInfo.Properties.model)
                        .putString("deviceManufacturer", DeviceInfo.Properties.manufacturer)
                        .putString("deviceResolution", resolution.x + "x" + resolution.y)
                        .putString("deviceType", DeviceInfo.Properties.type)
                        .putString("os", DeviceInfo.Properties.os)
                        .putString("osVersion", DeviceInfo.Properties.osVersion)
                        .putString("osLanguage", DeviceInfo.Properties.osLanguage)
                        .putString("systemPushConsent", DeviceInfo.Properties.systemPushConsent)
                        .putBoolean("backgroundRestricted", DeviceInfo.isBackgroundRestricted())
                        .putString("networkType", ConnectionInfo.Snapshot.networkType)
                        .putBoolean("deviceRooted", RootChecker.isRooted())
                        .putString("origin", origin)
                        .build()
        );

        // These optional fields are added only when non-null, so a missing key means the snapshot
        // had no value. The builder fields above are put even when their value is null.
        String info = ConnectionInfo.Snapshot.networkCountry;
        if (info != null) {
            appStarted.params.put("networkCountry", info);
        }

        info = ConnectionInfo.Snapshot.cellType;
        if (info != null) {
            appStarted.params.put("cellType", info);
        }

        info = ConnectionInfo.Snapshot.cellCarrier;
        if (info != null) {
            appStarted.params.put("cellCarrier", info);
        }

        info = ConnectionInfo.Snapshot.cellCountry;
        if (info != null) {
            appStarted.params.put("cellCountry", info);
        }

        info = ConnectionInfo.Snapshot.cellRoaming;
        if (info != null) {
            appStarted.params.put("cellRoaming", info);
        }

        return appStarted;

    }
}
