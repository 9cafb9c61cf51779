/*
 * Implements TriggerDao against Room's low-level API for the triggers table. The constructor
 * builds one insertion adapter and two shared delete statements, all on the same database. Each
 * public method wraps its work in a lazy Completable or Single, so no SQL runs until something
 * subscribes. Every argument goes through bindArg, which picks NULL, long or string binding from
 * the value's runtime type. Expiration dates are stored as timestamps produced by DateConverter.
 */
package triggerdao;

import android.database.Cursor;

import app.converter.DateConverter;

import com.ixlera.sdk.injector.inapp.persistence.storage.eventTrigger.InAppTrigger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.rxjava3.RxRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Room-style access for the triggers table, written like DefinitionDaoImpl.
 */
public final class TriggerDaoImpl implements TriggerDao {

    /**
     * The database that every statement and transaction in this class runs against.
     */
    public final RoomDatabase __db;

    /**
     * Builds and binds the INSERT OR REPLACE for one trigger. A row that conflicts on a unique
     * constraint is replaced rather than rejected.
     */
    public final EntityInsertionAdapter<InAppTrigger> __insertionAdapterOfInAppTrigger;

    /**
     * Shared statements are acquired on each call and must be released afterwards, which execute
     * does in its finally block.
     */
    public final SharedSQLiteStatement __preparedStmtOfDeleteByHashAndClient;

    public final SharedSQLiteStatement __preparedStmtOfDeleteExpired;

    public TriggerDaoImpl(final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfInAppTrigger = new EntityInsertionAdapter<InAppTrigger>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `triggers` (`campaignHash`,`clientUuid`,`triggerName`,`expiration`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, InAppTrigger value) {
                bindArg(stmt, 1, value.campaignHash);
                bindArg(stmt, 2, value.clientUuid);
                bindArg(stmt, 3, value.triggerName);
                // Expiration is bound as the timestamp DateConverter returns. A null timestamp
                // binds NULL through bindArg.
                bindArg(stmt, 4, DateConverter.toTimestamp(value.expiration));
            }
        };
        this.__preparedStmtOfDeleteByHashAndClient = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM triggers WHERE campaignHash = ? AND clientUuid = ?";
            }
        };
        this.__preparedStmtOfDeleteExpired = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // A NULL expiration never satisfies "<", so this delete keeps rows that have no
                // expiration.
                return "DELETE FROM triggers WHERE expiration < ?";
            }
        };
    }

    /** Binds a String or Long argument, or NULL for null; the other in-app DAOs bind through it too. */
    public static void bindArg(SupportSQLiteProgram stmt, int index, Object value) {
        // Null is checked first, then Long, and any other value is cast to String. Callers may
        // pass only String, Long or null.
        if (value == null) {
            stmt.bindNull(index);
        } else if (value instanceof Long) {
            stmt.bindLong(index, (Long) value);
        } else {
            stmt.bindString(index, (String) value);
        }
    }

    @Override
    public Completable insertTriggers(final List<InAppTrigger> triggers) {
        // fromCallable defers the insert until subscription, and each new subscription inserts the
        // whole list again.
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // The whole list is inserted in one transaction. setTransactionSuccessful is
                // reached only if every insert succeeds; otherwise endTransaction rolls all of
                // them back.
                __db.beginTransaction();
                try {
                    __insertionAdapterOfInAppTrigger.insert(triggers);
                    __db.setTransactionSuccessful();
                    return null;
                } finally {
                    __db.endTransaction();
                }
            }
        });
    }

    @Override
    public Completable deleteByHashAndClient(final String campaignHash, final String clientUuid) {
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // Acquire and bind happen inside call, so each subscription gets its own bound
                // statement, and execute releases it.
                final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByHashAndClient.acquire();
                bindArg(_stmt, 1, campaignHash);
                bindArg(_stmt, 2, clientUuid);
                return execute(__db, __preparedStmtOfDeleteByHashAndClient, _stmt);
            }
        });
    }

    @Override
    public Completable deleteExpired(final Long expiration) {
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteExpired.acquire();
                // The value is compared against stored timestamps. For 1000, a row with expiration
                // 999 is deleted and a row with 1000 stays.
                bindArg(_stmt, 1, expiration);
                return execute(__db, __preparedStmtOfDeleteExpired, _stmt);
            }
        });
    }

    /** Runs a shared update or delete statement in a transaction of db, then releases it. */
    public static Void execute(RoomDatabase db, SharedSQLiteStatement shared, SupportSQLiteStatement _stmt) {
        db.beginTransaction();
        try {
            // The affected-row count is discarded; the Completable reports only success or the
            // thrown error.
            _stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
            return null;
        } finally {
            db.endTransaction();
            // Releasing in finally hands the statement back for reuse even when the update throws.
            shared.release(_stmt);
        }
    }

    @Override
    public Single<List<InAppTrigger>> getTriggersByName(String triggerName, String clientUuid) {
        // Unlike the deletes, this query is acquired and bound when the method is called, before
        // any subscription. The arguments are therefore fixed when the Single is created.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM triggers WHERE triggerName = ? AND clientUuid = ?", 2);
        bindArg(_statement, 1, triggerName);
        bindArg(_statement, 2, clientUuid);
        return RxRoom.createSingle(new Callable<List<InAppTrigger>>() {
            @Override
            public List<InAppTrigger> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _hash = CursorUtil.getColumnIndex(_cursor, "campaignHash");
                    final int _client = CursorUtil.getColumnIndex(_cursor, "clientUuid");
                    final int _name = CursorUtil.getColumnIndex(_cursor, "triggerName");
                    final int _expiration = CursorUtil.getColumnIndex(_cursor, "expiration");
                    // Presized to the row count. No matching rows gives an empty list, not an
                    // error.
                    final List<InAppTrigger> _result = new ArrayList<InAppTrigger>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        // A NULL expiration is passed to DateConverter.fromTimestamp as null
                        // instead of being read with getLong, which would yield 0.
                        _result.add(new InAppTrigger(_cursor.getString(_hash), _cursor.getString(_client),
                                _cursor.getString(_name),
                                DateConverter.fromTimestamp(_cursor.isNull(_expiration) ? null : _cursor.getLong(_expiration))));
                    }
                    return _result;
                } finally {
                    // Closed in finally so that a failure while mapping rows does not leave the
                    // cursor open.
                    _cursor.close();
                }
            }

            @Override
            public void finalize() {
                // The pooled query is released only when this callable is finalized, so it stays
                // bound for every subscription of the Single.
                _statement.release();
            }
        });
    }

    public static List<Class<?>> getRequiredConverters() {
        // No type converters are declared here; DateConverter is called directly in bind and in
        // the query.
        return Collections.emptyList();
    }
}
