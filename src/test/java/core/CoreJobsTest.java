/*
 * Tests session identity, registration, token migrations and preference stores against Robolectric
 * SharedPreferences. setUp builds a fresh AppContext and nulls every static singleton, so each
 * test's getInstance reads stored state anew instead of reusing objects from an earlier test. Many
 * assertions build a second instance with new to prove a value was written to storage and not just
 * kept in memory. Migration tests seed the old preferences file, run each job with two constructor
 * arguments, and see which one changes the stored registration.
 */
package core;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import app.codec.hex.HexDecodeException;
import app.common.SessionEndReason;
import app.common.SharedPrefsBase;
import app.identity.IdentityManager;
import app.identity.SessionManager;
import app.migration.ApiKeyMigrationJob;
import app.migration.JsonTokenMigrationJob;
import app.migration.LegacyTokenMigrationJob;
import app.push.AppVersionPreferences;
import app.push.PushPreferences;
import app.push.model.Registration;
import app.storage.StorageProvider;
import identitystore.TokenStorage;
import ids.IdUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import prefs.PreferencesProvider;
import storage.PrefsWalkthroughIdStorage;
import sync.AppIdUpdater;
import sync.SessionEndHandler;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class CoreJobsTest {

    Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        AppContext.instance = new AppContext(context, "app-1", "Demo", null, true);
        // Non-legacy identity is the baseline; one test switches legacy on to compare.
        AppContext.config.identity.legacy = false;
        SessionManager.instance = null;
        IdentityManager.instance = null;
        PreferencesProvider.preferences = null;
        StorageProvider.storage = null;
        AppVersionPreferences.instance = null;
        PushPreferences.instance = null;
        PrefsWalkthroughIdStorage.instance = null;
        AppIdUpdater.instance = null;
        SessionEndHandler.instance = null;
        app.core.ServiceLocator.container = null;
        analytics.EventTracker.dispatcher = null;
        analytics.EventTracker.autotracking = null;
        app.push2.PushSdk.instance = null;
    }

    /**
     * Seconds since the epoch, the unit these tests give register for expiration.
     */
    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Two lowercase hex digits per UTF-8 byte, e.g. "{" becomes "7b", matching how the seeded
     * tokens are stored.
     */
    static String hex(String text) {
        StringBuilder out = new StringBuilder();
        for (byte b : text.getBytes(StandardCharsets.UTF_8)) out.append(String.format("%02x", b));
        return out.toString();
    }

    /**
     * The preferences file the migration jobs read old keys from.
     */
    SharedPreferences oldPrefs() {
        return context.getSharedPreferences("IxleraSDKPrefs", Context.MODE_PRIVATE);
    }

    @Test
    public void identityIsKeptAndReadBackByANewInstance() {
        SessionManager session = (SessionManager) SessionManager.getInstance();
        String defaultId = session.getDefaultId();
        // Identifying as alice keeps the default id but stores the raw name; once a device id is
        // set, another user maps to the hash of its name and the device id maps back to the
        // default id.
        assertEquals(defaultId, session.identify("alice"));
        assertEquals("alice", session.identityManager.rawUserId);
        session.identityManager.setDeviceId("device-1");
        assertEquals(IdUtils.hash("bob"), session.identify("bob"));
        assertEquals(defaultId, session.identify("device-1"));
        session.setPhoneNumber("+123");
        session.identityManager.setLoginEmail("a@b.c");

        // A new manager over new token storage sees every value set above, so each setter wrote
        // through to storage.
        IdentityManager reloaded = new IdentityManager(new TokenStorage());
        assertEquals(defaultId, reloaded.getDefaultId());
        assertEquals("+123", reloaded.getPhoneNumber());
        assertEquals("a@b.c", reloaded.getLoginEmail());
        assertEquals("device-1", reloaded.getDeviceId());
        assertTrue(new SessionManager().hasIdentity());
    }

    @Test
    public void changedAppIdClearsInLegacyModeAndIsHandedOnOtherwise() throws Exception {
        SessionManager session = (SessionManager) SessionManager.getInstance();
        // Registered for one hour from now.
        session.register("uuid", now() + 3600, "key", "sig", null);
        // In non-legacy mode the new app id reaches AppIdUpdater and the stored registration
        // survives.
        session.setAppId("app-2");
        assertEquals("app-2", AppIdUpdater.getInstance().appId);
        assertNotNull(PreferencesProvider.getPreferences().getRegistration());

        // In legacy mode a new AppContext with another app id leaves a fresh SessionManager
        // without registration, and AppIdUpdater keeps app-2.
        AppContext.config.identity.legacy = true;
        AppContext.instance = new AppContext(context, "app-3", "Demo", null, true);
        SessionManager.instance = null;
        assertNull(SessionManager.getInstance().getRegistration());
        assertEquals("app-2", AppIdUpdater.getInstance().appId);
    }

    @Test
    public void endingASessionClearsTheRegistrationAndRunsTheHandler() throws Exception {
        SessionManager session = (SessionManager) SessionManager.getInstance();
        session.register("uuid", now() + 3600, "key", "sig", null);
        // Ending the session clears the registration in memory and in storage and passes the
        // reason to the handler.
        session.endSession(SessionEndReason.USER_SIGN_OUT);
        assertNull(session.getRegistration());
        assertNull(new SessionManager().getRegistration());
        assertEquals(SessionEndReason.USER_SIGN_OUT, SessionEndHandler.getInstance().lastReason);
    }

    @Test
    public void pushStateFollowsExpirationAndType() throws Exception {
        SessionManager session = (SessionManager) SessionManager.getInstance();
        // With no registration the session counts as needing refresh, expired and inactive.
        assertTrue(session.needsRefresh());
        assertTrue(session.isExpired());
        assertFalse(session.isActiveClient());

        // One hour left with a token: no refresh needed and the client is active.
        session.register("uuid", now() + 3600, "key", "sig", "jwt");
        Registration stored = new SessionManager().getRegistration();
        assertEquals("uuid", stored.getClientUuid());
        assertEquals("key", stored.getAppKey().getValue());
        assertFalse(session.needsRefresh());
        assertTrue(session.isActiveClient());

        // 300 seconds left already needs a refresh but is not yet expired, so the refresh window
        // lies between 300 and 3600 seconds.
        session.register("uuid", now() + 300, "key", "sig", null);
        assertTrue(session.needsRefresh());
        assertFalse(session.isExpired());

        // An expiration equal to now counts as expired and makes the client inactive.
        session.register("uuid", now(), "key", "sig", null);
        assertTrue(session.isExpired());
        assertFalse(session.isActiveClient());

        session.getRegistration().type = Registration.Type.USER;
        session.register("uuid", now() + 3600, "key", "sig", null);
        // The type is set on the registration held after the last register call; a USER
        // registration is not an active client even while valid.
        session.registration.type = Registration.Type.USER;
        assertFalse(session.isActiveClient());
    }

    @Test
    public void migrationsStoreWhatTheOldPreferencesHold() {
        // The old file holds an api key and a plain JSON token in the field names Registration
        // uses.
        oldPrefs().edit().putString("client_api_key", "old-key")
                .putString("client_token", "{\"clientUuid\":\"u1\",\"expiration\":99,\"appKey\":{\"value\":\"k\"},\"signature\":{\"value\":\"s\"}}")
                .commit();
        // With argument 5 the job stores nothing; with -1 it stores both the key and the token.
        new ApiKeyMigrationJob(5).run();
        assertNull(SessionManager.getInstance().getRegistration());
        new ApiKeyMigrationJob(-1).run();
        assertEquals("old-key", PreferencesProvider.getPreferences().getApiKey());
        assertEquals("u1", SessionManager.getInstance().getRegistration().getClientUuid());

        // The hex-encoded token uses short keys; the results show b becomes the client uuid, c the
        // expiration (text 77 parsed to 77) and e the signature.
        oldPrefs().edit().putString("client_token", hex("{\"a\":\"jwt\",\"b\":\"u2\",\"c\":\"77\",\"d\":\"k2\",\"e\":\"s2\"}")).commit();
        // Argument 87 leaves u1 in place, while 80 replaces it with u2.
        new JsonTokenMigrationJob(87).run();
        assertEquals("u1", SessionManager.getInstance().getRegistration().getClientUuid());
        new JsonTokenMigrationJob(80).run();
        Registration json = SessionManager.getInstance().getRegistration();
        assertEquals("u2", json.getClientUuid());
        assertEquals(77, json.getExpiration());
        assertEquals("s2", json.getSignature().getValue());

        oldPrefs().edit().putString("client_token", hex("{\"clientUuid\":\"u3\",\"expiration\":5,\"appKey\":{\"value\":\"k3\"},\"signature\":{\"value\":\"s3\"},\"token\":\"t3\"}")).commit();
        // Argument 130 leaves u2 in place, while 129 stores the legacy token including its token
        // field.
        new LegacyTokenMigrationJob(130).run();
        assertEquals("u2", SessionManager.getInstance().getRegistration().getClientUuid());
        new LegacyTokenMigrationJob(129).run();
        assertEquals("t3", SessionManager.getInstance().getRegistration().getToken());

        // An expiration of "soon" is not a number and the job ends with no registration stored.
        oldPrefs().edit().putString("client_token", hex("{\"a\":\"jwt\",\"b\":\"u4\",\"c\":\"soon\",\"d\":\"k\",\"e\":\"s\"}")).commit();
        new JsonTokenMigrationJob(80).run();
        assertNull(SessionManager.getInstance().getRegistration());
        oldPrefs().edit().putString("client_token", "not hex").commit();
        // A token that is not hex makes the legacy job throw HexDecodeException rather than skip
        // it.
        assertThrows(HexDecodeException.class, () -> new LegacyTokenMigrationJob(1).run());
    }

    @Test
    public void startRunsTheMigrationsOnceAndRecordsTheVersion() throws Exception {
        oldPrefs().edit().putString("client_token", hex("{\"a\":\"jwt\",\"b\":\"u5\",\"c\":\"77\",\"d\":\"k\",\"e\":\"s\"}")).commit();
        // Recorded as the current version before start, so start can move it to last and record
        // its own.
        AppVersionPreferences.getInstance().setCurrentSdkVersion("85");
        // Runnable::run makes WorkManager run work on the calling thread, so enqueued jobs finish
        // before start returns.
        androidx.work.Configuration config = new androidx.work.Configuration.Builder().setExecutor(Runnable::run).build();
        // Installed as WorkManager's shared instance; the finally block removes it so later tests
        // do not pick it up.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(context, config, new WorkManagerTaskExecutor(Runnable::run), true));
        backend.BackendStub backend = new backend.BackendStub();
        // Points the SDK at the local stub so calls made during start are answered locally.
        AppContext.settings.baseUrl = backend.start();
        try {
            IxleraSdk.with(RuntimeEnvironment.getApplication(), "app-1", "Demo").debugMode(true).start();
        } finally {
            WorkManagerImpl.setDelegate(null);
            backend.stop();
        }
        // The migration run by start stored u5 from the seeded token.
        assertEquals("u5", SessionManager.getInstance().getRegistration().getClientUuid());
        assertEquals("85", AppVersionPreferences.getInstance().getLastSdkVersion());
        assertEquals(String.valueOf(IxleraSdk.SDK_VERSION), AppVersionPreferences.getInstance().getCurrentSdkVersion());
        assertTrue(AppContext.isDebugMode());
    }

    @Test
    public void preferenceStoresReadBackWithTheirDefaults() {
        AppVersionPreferences versions = AppVersionPreferences.getInstance();
        // Defaults when nothing is stored: "unknown", -1 and "unknown_host".
        assertEquals("unknown", versions.getLastSdkVersion());
        assertEquals(-1, versions.getAppVersionCode());
        assertEquals("unknown_host", versions.getHostApplicationType());
        versions.setAppVersionCode(7);
        versions.setHostApplicationType("flutter_host");
        assertEquals(7, new AppVersionPreferences().getAppVersionCode());
        assertEquals("flutter_host", new AppVersionPreferences().getHostApplicationType());

        PushPreferences push = PushPreferences.getInstance();
        // All three push flags start false.
        assertFalse(push.isEncryptionEnabled() || push.isEncryptionFlagChanged() || push.shouldRegisterForPush());
        push.setEncryptionEnabled(true);
        push.setShouldRegisterForPush(true);
        assertTrue(new PushPreferences().isEncryptionEnabled());
        // Turning encryption on for the first time does not mark the flag as changed.
        assertFalse(new PushPreferences().isEncryptionFlagChanged());

        PrefsWalkthroughIdStorage walkthrough = new PrefsWalkthroughIdStorage();
        assertNull(walkthrough.getWalkthroughId());
        walkthrough.setWalkthroughId("w1");
        assertEquals("w1", PrefsWalkthroughIdStorage.getInstance().getWalkthroughId());
        walkthrough.clearWalkthroughId();
        assertNull(new PrefsWalkthroughIdStorage().getWalkthroughId());
        // The version code was written under the key version_app_code in the shared preferences
        // file.
        assertTrue(context.getSharedPreferences(SharedPrefsBase.PREFS_NAME, Context.MODE_PRIVATE).contains("version_app_code"));
    }
}
