/*
 * Holds the SDK's process-wide state. One instance is set by the start and carries the application
 * Context and the start options. The static config, settings and limits groups exist from class
 * load, before any start, and read their values from ConfigValuesKt by key. getContext and
 * getAppId dereference the instance directly, while getConfig and isDebugMode accept an unset
 * instance. Switch gives each feature group a volatile on/off flag that starts enabled.
 */
package core;

import android.content.Context;

import app.common.LogStyle;
import app.common.PushService;
import app.config.ConfigValuesKt;

import java.util.HashSet;
import java.util.Set;

/**
 * The SDK's one context: the application Context, the app id (the API key), the app name, the
 * push service and debug flag given at the start, and the SDK's configuration, settings and limits
 * with their defaults (app/config/config.properties). The SDK's start sets the instance.
 */
public final class AppContext {

    /**
     * Volatile, so a thread other than the one that ran the start sees the instance once it is
     * set.
     */
    public static volatile AppContext instance;

    public static final Config config = new Config();
    public static final Settings settings = new Settings();
    public static final Limits limits = new Limits();

    public final Context context;
    public final String appId;
    public final String appName;
    public final PushService pushService;
    public final boolean debugMode;
    public final Session session = new Session();

    public AppContext(Context context, String appId, String appName, PushService pushService, boolean debugMode) {
        // Keeps the application Context rather than the one passed, so an Activity handed in is
        // not held for the life of the process.
        this.context = context.getApplicationContext();
        this.appId = appId;
        this.appName = appName;
        this.pushService = pushService;
        this.debugMode = debugMode;
    }

    public static Context getContext() {
        // Before the start, instance is null and this throws NullPointerException; getAppId
        // behaves the same way.
        return instance.context;
    }

    public static String getAppId() {
        return instance.appId;
    }

    /**
     * Null until the SDK has started.
     */
    public static Config getConfig() {
        // config itself exists from class load, so only the instance decides whether it is
        // returned.
        return instance == null ? null : config;
    }

    public static boolean isDebugMode() {
        return instance != null && instance.debugMode;
    }

    public static final class Session {
        /**
         * Volatile, so a change made on one thread is seen by readers on others.
         */
        public volatile boolean active = true;

        public boolean isActive() {
            return active;
        }
    }

    public static class Switch {
        public volatile boolean enabled = true;

        public boolean isEnabled() {
            return enabled;
        }
    }

    public static final class Config {
        public final Core core = new Core();
        public final Identity identity = new Identity();
        public final Tracking tracking = new Tracking();

        public static final class Core {
            /** Milliseconds without a new event before the queued events are flushed. */
            public long flushDelay = ConfigValuesKt.getLongValue("flush_delay_ms", 5000, 0, 600000);
            public final AutoTracking tracking = new AutoTracking();
        }

        public static final class AutoTracking extends Switch {
            public LogStyle logStyle = LogStyle.PLAIN;
            public final Set<Class<?>> ignoredClasses = new HashSet<>();

            public LogStyle getLogStyle() {
                return logStyle;
            }
        }

        public static final class Identity {
            public boolean legacy = false;
        }

        public static final class Tracking {
            public int duplicateCheckLimit = ConfigValuesKt.getIntValue("duplicate_check_limit", 100, 1, 10000);
        }

        public static final class Settings {
            /**
             * These fields are static, unlike the other groups, so they are shared by every
             * Config. They belong to Config.Settings, not to the top-level Settings below, which
             * is a different class with the same name.
             */
            public static boolean timeSyncEnabled = ConfigValuesKt.getBooleanValue("time_sync_enabled", true);
            public static int flushThreshold = ConfigValuesKt.getIntValue("flush_threshold", 10, 1, 10000);
            public static int batchSize = ConfigValuesKt.getIntValue("batch_size", 50, 1, 10000);
        }
    }

    public static final class Settings {
        /**
         * Each Switch starts enabled, so the SDK, tracking and injector are on until a caller sets
         * enabled to false.
         */
        public final Switch sdk = new Switch();
        public final TrackingSwitches tracking = new TrackingSwitches();
        public final Switch injector = new Switch();
        /** The backend's base URL; a host or a test points it elsewhere before the start. */
        public volatile String baseUrl = ConfigValuesKt.getStringValue("base_url");

        public static final class TrackingSwitches {
            public final Switch special = new Switch();
            public final Switch general = new Switch();
        }
    }

    public static final class Limits {
        public final Push push = new Push();
        public final Events events = new Events();

        public static final class Push {
            public long expirySeconds = ConfigValuesKt.getLongValue("push_expiry_seconds", 600, 0, 86400);

            public long getExpirySeconds() {
                return expirySeconds;
            }
        }

        public static final class Events {
            public int maxCount = ConfigValuesKt.getIntValue("events_max_count", 100, 1, 10000);
        }
    }
}
