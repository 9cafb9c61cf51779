package core;

import android.app.Application;

import analytics.EventTracker;

import app.common.PushService;
import app.core.ServiceLocator;
import app.migration.ApiKeyMigrationJob;
import app.migration.FlushJob;
import app.migration.Job;
import app.migration.JsonTokenMigrationJob;
import app.migration.LegacyTokenMigrationJob;
import app.push.AppVersionPreferences;
import app.push2.PushSdk;

import location.LocationProvider;
import logging.DebugLog;

import java.util.Arrays;
import java.util.List;

/**
 * The SDK's start: IxleraSdk.with(application, apiKey, appName).pushService(..).debugMode(..).start().
 */
public final class IxleraSdk {

    /** This SDK's version code, as AppStartedTracker sends it; the next start migrates from it. */
    public static final int SDK_VERSION = 170;

    public final Application application;
    public final String apiKey;
    public final String appName;
    public PushService pushService = PushService.GMS;
    public boolean debugMode;

    public IxleraSdk(Application application, String apiKey, String appName) {
        this.application = application;
        this.apiKey = apiKey;
        this.appName = appName;
    }

    public static IxleraSdk with(Application application, String apiKey, String appName) {
        return new IxleraSdk(application, apiKey, appName);
    }

    public IxleraSdk pushService(PushService pushService) {
        this.pushService = pushService;
        return this;
    }

    public IxleraSdk debugMode(boolean debugMode) {
        this.debugMode = debugMode;
        return this;
    }

    public void start() {
        ServiceLocator.init();
        AppContext.instance = new AppContext(application, apiKey, appName, pushService, debugMode);
        migrate();
        EventTracker.init(apiKey, application);
        PushSdk.init(true, new LocationProvider(), String.valueOf(SDK_VERSION), appName, apiKey, appName);
    }

    /**
     * Runs the migrations against the SDK version stored by the last start ("unknown" reads as
     * -1), then records this one. The general legacy job runs before the narrower ones, so a token
     * that a narrower job reads is the one kept. Last, the events stored by earlier runs are sent.
     */
    public static void migrate() {
        AppVersionPreferences versions = AppVersionPreferences.getInstance();
        String stored = versions.getCurrentSdkVersion();
        int version;
        try {
            version = Integer.parseInt(stored);
        } catch (NumberFormatException e) {
            version = ApiKeyMigrationJob.unknownVersion;
        }
        List<Job> jobs = Arrays.asList(
                new LegacyTokenMigrationJob(version),
                new JsonTokenMigrationJob(version),
                new ApiKeyMigrationJob(version),
                new FlushJob(0));
        for (Job job : jobs) {
            try {
                job.run();
            } catch (RuntimeException e) {
                DebugLog.error("IxleraSdk", "Migration failed: " + e);
            }
        }
        versions.setLastSdkVersion(stored);
        versions.setCurrentSdkVersion(String.valueOf(SDK_VERSION));
    }
}
