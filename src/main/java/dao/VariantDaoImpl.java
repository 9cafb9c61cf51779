/*
 * Deletes variant rows whose expiration falls before a given timestamp. It uses one
 * SharedSQLiteStatement prepared per DAO and reused on each run. The work is deferred into a
 * Completable and runs only when subscribed.
 */
package dao;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.rxjava3.core.Completable;

import triggerdao.TriggerDaoImpl;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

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

    @Override
    public Completable deleteExpired(final Long expiration) {
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // Acquired inside call, so each subscription binds the shared statement afresh.
                final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteExpired.acquire();
                // The comparison is strict less-than, so a row expiring exactly at the given value
                // is kept: an argument of 1000 deletes a row at 999 but not one at 1000.
                TriggerDaoImpl.bindArg(_stmt, 1, expiration);
                return TriggerDaoImpl.execute(__db, __preparedStmtOfDeleteExpired, _stmt);
            }
        });
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
