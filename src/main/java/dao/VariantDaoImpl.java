package dao;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.rxjava3.core.Completable;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Room-style access for the variants table, written like DefinitionDaoImpl.
 */
public final class VariantDaoImpl implements VariantDao {

    public final RoomDatabase __db;

    public final SharedSQLiteStatement __preparedStmtOfDeleteExpired;

    public VariantDaoImpl(final RoomDatabase __db) {
        this.__db = __db;
        this.__preparedStmtOfDeleteExpired = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM variants WHERE expiration < ?";
            }
        };
    }

    /** Binds a String or Long argument, or NULL for null. */
    static void bindArg(SupportSQLiteProgram stmt, int index, Object value) {
        if (value == null) {
            stmt.bindNull(index);
        } else if (value instanceof Long) {
            stmt.bindLong(index, (Long) value);
        } else {
            stmt.bindString(index, (String) value);
        }
    }

    @Override
    public Completable deleteExpired(final Long expiration) {
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteExpired.acquire();
                bindArg(_stmt, 1, expiration);
                return execute(__preparedStmtOfDeleteExpired, _stmt);
            }
        });
    }

    Void execute(SharedSQLiteStatement shared, SupportSQLiteStatement _stmt) {
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return null;
        } finally {
            __db.endTransaction();
            shared.release(_stmt);
        }
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
