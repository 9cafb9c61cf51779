/*
 * Tests four Room databases used for in-app campaigns: definitions, triggers, variants and
 * displays. Each test writes rows through a DAO and reads them back with blocking Rx calls on the
 * io scheduler. Several tests close a database and drop Room's identity table, optionally changing
 * the table with raw SQLite. They then clear the static instance, so the next getInstance reopens
 * the file and Room checks the existing tables against its expected layout. The order matters:
 * close before the raw open, and null the instance before getInstance, or the cached database
 * would be reused.
 */
package com.ixlera.sdk.injector.inapp.persistence.storage;

import static org.junit.Assert.*;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.room.RoomDatabase;

import app.definition.Definition;
import app.definition.DefinitionDao;
import app.payload.Payload;

import com.google.gson.JsonObject;
import com.ixlera.sdk.injector.inapp.persistence.storage.definitions.InAppDefinitionDatabase;
import com.ixlera.sdk.injector.inapp.persistence.storage.display.InAppDisplay;
import com.ixlera.sdk.injector.inapp.persistence.storage.display.InAppDisplayDatabase;
import com.ixlera.sdk.injector.inapp.persistence.storage.eventTrigger.InAppTrigger;
import com.ixlera.sdk.injector.inapp.persistence.storage.eventTrigger.InAppTriggerDatabase;
import com.ixlera.sdk.injector.inapp.persistence.storage.variant.VariantDatabase;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import triggerdao.TriggerDao;

@RunWith(RobolectricTestRunner.class)
public class InAppDatabasesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void resetSingletons() {
        // Each getInstance caches its database in a static field, and some tests leave it closed,
        // so every test starts by clearing all four.
        InAppDefinitionDatabase.instance = null;
        InAppTriggerDatabase.instance = null;
        VariantDatabase.instance = null;
        InAppDisplayDatabase.instance = null;
    }

    // Room refuses database work on the main thread, so the queries run on io as the SDK runs them.
    private static <T> T get(Single<T> single) {
        return single.subscribeOn(Schedulers.io()).blockingGet();
    }

    /**
     * Same as get for Completable; blockingAwait rethrows any error from the write, so a failed
     * insert or delete fails the test.
     */
    private static void run(Completable completable) {
        completable.subscribeOn(Schedulers.io()).blockingAwait();
    }

    /**
     * The payload JSON carries the hash again as "id", so a read can check both the column and the
     * stored payload.
     */
    private static Definition definition(String hash, String client, long expiration) {
        JsonObject json = new JsonObject();
        json.addProperty("id", hash);
        return new Definition(hash, client, new Date(expiration), new Payload(json));
    }

    /**
     * Appends hash then payload id for each row in result order, e.g. rows a and b give "aabb"; an
     * empty list gives an empty string.
     */
    private static String hashes(List<Definition> definitions) {
        StringBuilder sb = new StringBuilder();
        for (Definition d : definitions) {
            sb.append(d.getCampaignHash()).append(d.getDefinition().getContent().get("id").getAsString());
        }
        return sb.toString();
    }

    @Test
    public void definitionDaoStoresReadsAndDeletes() {
        DefinitionDao dao = InAppDefinitionDatabase.getInstance(context).getDefinitionDao();
        long now = System.currentTimeMillis();
        run(dao.insertDefinitions(Arrays.asList(definition("a", "c1", now - 1000),
                definition("b", "c1", now + 60000), definition("c", "c2", now + 60000))));

        // Hash c belongs to client c2, so only a and b come back; a is already expired, which
        // shows these reads do not filter on expiration.
        List<Definition> read = get(dao.getDefinitionsByHashes(Arrays.asList("a", "b", "c"), "c1"));
        assertEquals("aabb", hashes(read));
        // The Date goes through storage and returns with the same millisecond value.
        assertEquals(now - 1000, read.get(0).getExpiration().getTime());
        assertEquals("cc", hashes(get(dao.getDefinitionsByClient("c2"))));

        // Another client's hash deletes nothing; the matching pair deletes its row.
        run(dao.deleteByHashAndClient("b", "c2"));
        assertEquals("aabb", hashes(get(dao.getDefinitionsByClient("c1"))));
        run(dao.deleteByHashAndClient("b", "c1"));
        assertEquals("aa", hashes(get(dao.getDefinitionsByClient("c1"))));

        // Only a remains for c1, and its expiration is 1000 ms before now, so it goes; c expires
        // 60 s after now and stays.
        run(dao.deleteExpired(now));
        assertTrue(get(dao.getDefinitionsByClient("c1")).isEmpty());
        assertEquals("cc", hashes(get(dao.getDefinitionsByClient("c2"))));
    }

    /** Closes the database and drops Room's identity table, so the next open validates the schema. */
    private void forgetIdentity(RoomDatabase db, String name, String extraSql) {
        // Room's connection is closed before the file is opened directly.
        db.close();
        SQLiteDatabase raw = SQLiteDatabase.openDatabase(context.getDatabasePath(name).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        raw.execSQL("DROP TABLE room_master_table");
        // Runs in the same raw session, e.g. a column change that Room should reject or rows
        // inserted behind Room's back.
        if (extraSql != null) {
            raw.execSQL(extraSql);
        }
        raw.close();
    }

    @Test
    public void triggerDatabaseValidatesItsSchemaAndReadsBack() {
        long now = System.currentTimeMillis();
        run(InAppTriggerDatabase.getInstance(context).triggerDao().insertTriggers(Arrays.asList(
                new InAppTrigger("a", "c1", "purchase", new Date(now - 1)),
                new InAppTrigger("b", "c1", "purchase", new Date(now + 60000)),
                new InAppTrigger("c", "c1", "open", null))));
        // Writes first so the reopened database has rows to validate and read.
        forgetIdentity(InAppTriggerDatabase.instance, "triggers_db", null);
        InAppTriggerDatabase.instance = null;

        TriggerDao dao = InAppTriggerDatabase.getInstance(context).triggerDao();
        // Two of the three triggers are named purchase; the one named open has no expiration date.
        List<InAppTrigger> read = get(dao.getTriggersByName("purchase", "c1"));
        assertEquals(2, read.size());
        assertEquals(now + 60000, read.get(1).expiration.getTime());
        // Removes a, whose expiration is 1 ms before now; c is then removed by hash and client.
        run(dao.deleteExpired(now));
        run(dao.deleteByHashAndClient("c", "c1"));
        read = get(dao.getTriggersByName("purchase", "c1"));
        assertEquals("b", read.get(0).campaignHash);
        assertEquals(1, read.size());
        assertTrue(get(dao.getTriggersByName("open", "c1")).isEmpty());

        // A table that differs from the expected layout is refused.
        forgetIdentity(InAppTriggerDatabase.instance, "triggers_db", "ALTER TABLE triggers ADD COLUMN extra TEXT");
        InAppTriggerDatabase.instance = null;
        // With the extra column, opening the reopened database for the query raises
        // IllegalStateException, which blockingGet rethrows.
        assertThrows(IllegalStateException.class,
                () -> get(InAppTriggerDatabase.getInstance(context).triggerDao().getTriggersByName("open", "c1")));
    }

    @Test
    public void variantAndDisplayDatabasesValidateTheirSchemasAndReadBack() {
        // The delete opens the database so the file and its variants table exist before the raw
        // inserts.
        run(VariantDatabase.getInstance(context).variantDao().deleteExpired(0L));
        // Rows carry expirations of 1000, 5000 and NULL.
        forgetIdentity(VariantDatabase.instance, "variants_db",
                "INSERT INTO variants VALUES ('a', 'c1', 'v1', 1000), ('b', 'c1', 'v2', 5000), ('c', 'c1', 'v3', NULL)");
        VariantDatabase.instance = null;
        // With a limit of 2000 only a (1000) is deleted; b (5000) and the NULL row c stay, so two
        // rows remain and v2 sorts first.
        run(VariantDatabase.getInstance(context).variantDao().deleteExpired(2000L));
        SQLiteDatabase raw = SQLiteDatabase.openDatabase(context.getDatabasePath("variants_db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        Cursor left = raw.rawQuery("SELECT variantId FROM variants ORDER BY variantId", null);
        assertEquals(2, left.getCount());
        left.moveToFirst();
        assertEquals("v2", left.getString(0));
        left.close();
        raw.close();

        InAppDisplayDatabase displays = InAppDisplayDatabase.getInstance(context);
        run(displays.displayDao().insertDisplay(new InAppDisplay(0, "a", "c1", new Date(1000))));
        run(displays.displayDao().insertDisplay(new InAppDisplay(0, "a", "c1", new Date(5000))));
        forgetIdentity(displays, "inapp_display_db", null);
        InAppDisplayDatabase.instance = null;
        // After dropping the identity table the reopened database still returns both rows with
        // their ids and times.
        displays = InAppDisplayDatabase.getInstance(context);
        List<InAppDisplay> read = get(displays.displayDao().getDisplays("a", "c1"));
        assertEquals(2, read.size());
        assertEquals(2, read.get(1).id);
        assertEquals(5000L, read.get(1).displayTime.getTime());
    }
}
