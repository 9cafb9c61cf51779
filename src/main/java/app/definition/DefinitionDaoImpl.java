/*
 * Implements DefinitionDao on a Room database that holds a definitions table. Writes go either
 * through entity adapters or through shared prepared statements, and each write runs inside its
 * own transaction when the returned Completable is subscribed. Reads bind their arguments when the
 * method is called. On each subscription they run the query and map every cursor row to a
 * Definition, converting the expiration column through DateConverter and the definition column
 * through DefinitionSerializer.
 */
package app.definition;

import android.database.Cursor;

import app.converter.DateConverter;
import app.payload.Payload;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import androidx.room.rxjava3.RxRoom;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class DefinitionDaoImpl implements DefinitionDao {

    /**
     * Database to which every adapter and shared statement is bound; all transactions in this
     * class begin and end on it.
     */
    public final RoomDatabase __db;

    /**
     * Batch inserter for whole Definition rows; it binds four columns per entity.
     */
    public final EntityInsertionAdapter<Definition> __insertionAdapterOfDefinition;

    /**
     * Deletes by campaignHash alone, so the clientUuid on the passed entity plays no part.
     */
    public final EntityDeletionOrUpdateAdapter<Definition> __deletionAdapterOfDefinition;

    /**
     * Rewrites all four columns of the row whose campaignHash matches the entity's own.
     */
    public final EntityDeletionOrUpdateAdapter<Definition> __updateAdapterOfDefinition;

    /**
     * Takes its Gson from AppComponent when this DAO is constructed, so AppComponent must already
     * be available at that point.
     */
    public final DefinitionSerializer converter = new DefinitionSerializer();

    /**
     * Reusable DELETE statements: acquire hands out a statement and release returns it for the
     * next call.
     */
    public final SharedSQLiteStatement __preparedStmtOfDeleteExpired;

    public final SharedSQLiteStatement __preparedStmtOfDeleteByHashAndClient;

    public DefinitionDaoImpl(final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfDefinition = new EntityInsertionAdapter<Definition>(__db) {
            @Override
            public String createQuery() {
                // OR REPLACE makes a row that conflicts with an existing key overwrite that row
                // instead of failing the batch.
                return "INSERT OR REPLACE INTO `definitions` (`campaignHash`,`clientUuid`,`expiration`,`definition`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Definition value) {
                // Null fields bind SQL NULL; positions 1 to 4 follow the column list of the INSERT
                // above.
                if (value.getCampaignHash() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getCampaignHash());
                }
                if (value.getClientUuid() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getClientUuid());
                }
                final Long _tmp;
                // The Date becomes a Long through DateConverter; a null result stores NULL in the
                // expiration column.
                _tmp = DateConverter.toTimestamp(value.getExpiration());
                if (_tmp == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindLong(3, _tmp);
                }
                final String _tmp_1;
                // The Payload is stored as a JSON string produced by the shared Gson.
                _tmp_1 = converter.serialize(value.getDefinition());
                if (_tmp_1 == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4,_tmp_1);
                }
            }
        };
        this.__deletionAdapterOfDefinition = new EntityDeletionOrUpdateAdapter<Definition>(__db) {
            @Override
            public String createQuery() {
                // Matches on campaignHash only, so every row with that hash is removed, whatever
                // its clientUuid.
                return "DELETE FROM `definitions` WHERE `campaignHash` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final Definition value) {
                if (value.getCampaignHash() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getCampaignHash());
                }
            }
        };
        this.__updateAdapterOfDefinition = new EntityDeletionOrUpdateAdapter<Definition>(__db) {
            @Override
            public String createQuery() {
                // OR ABORT makes a constraint violation fail the statement. The fifth placeholder
                // repeats the entity's campaignHash to find the row, so this update cannot change
                // a row's hash.
                return "UPDATE OR ABORT `definitions` SET `campaignHash` = ?,`clientUuid` = ?,`expiration` = ?,`definition` = ? WHERE `campaignHash` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final Definition value) {
                if (value.getCampaignHash() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getCampaignHash());
                }
                if (value.getClientUuid() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getClientUuid());
                }
                final Long _tmp;
                _tmp = DateConverter.toTimestamp(value.getExpiration());
                if (_tmp == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindLong(3, _tmp);
                }
                final String _tmp_1;
                _tmp_1 = converter.serialize(value.getDefinition());
                if (_tmp_1 == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4,_tmp_1);
                }
                if (value.getCampaignHash() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getCampaignHash());
                }
            }
        };
        this.__preparedStmtOfDeleteExpired = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // The comparison is strictly less than. With an argument of 1000, a row stamped
                // 1000 survives and one stamped 999 is deleted. A NULL argument compares as
                // unknown and deletes nothing. SQLite matches DEFINITIONS to the definitions table
                // regardless of case.
                final String _query = "DELETE FROM DEFINITIONS WHERE expiration < ?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteByHashAndClient =  new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Both columns must equal their arguments. A null argument binds NULL, and since =
                // NULL is never true, no row is deleted.
                final String _query = "DELETE FROM DEFINITIONS WHERE campaignHash = ? AND clientUuid = ?";
                return _query;
            }
        };
    }

    @Override
    public Completable insertDefinitions(final List<Definition> definitions) {
        // fromCallable defers the work: nothing is written until subscription, and each new
        // subscription inserts the list again.
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // The whole list commits as one transaction. If any row fails, endTransaction runs
                // without the success mark and rolls everything back, and the exception reaches
                // the Completable's error path.
                __db.beginTransaction();
                try {
                    __insertionAdapterOfDefinition.insert(definitions);
                    __db.setTransactionSuccessful();
                    return null;
                } finally {
                    __db.endTransaction();
                }
            }
        });
    }

    @Override
    public Completable deleteDefinition(final Definition definition) {
        // Same deferred, single-transaction pattern as insertDefinitions, applied to one entity
        // through the deletion adapter.
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                __db.beginTransaction();
                try {
                    __deletionAdapterOfDefinition.handle(definition);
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
                // Arguments are bound inside call, so each subscription acquires the shared
                // statement and binds this method's values afresh.
                final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByHashAndClient.acquire();
                int _argIndex = 1;
                if (campaignHash == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindString(_argIndex, campaignHash);
                }
                _argIndex = 2;
                if (clientUuid == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindString(_argIndex, clientUuid);
                }
                __db.beginTransaction();
                try {
                    // The affected row count is discarded; deleting zero rows still completes
                    // normally.
                    _stmt.executeUpdateDelete();
                    __db.setTransactionSuccessful();
                    return null;
                } finally {
                    __db.endTransaction();
                    // The statement is released only after the transaction ends, and in finally,
                    // so an exception still returns it for reuse.
                    __preparedStmtOfDeleteByHashAndClient.release(_stmt);
                }
            }
        });
    }

    @Override
    public Completable deleteExpired(final Long expiration) {
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // Expiration arrives as a raw Long and is compared with the stored timestamp
                // column; a null argument binds NULL.
                final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteExpired.acquire();
                int _argIndex = 1;
                if (expiration == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindLong(_argIndex, expiration);
                }
                __db.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    __db.setTransactionSuccessful();
                    return null;
                } finally {
                    __db.endTransaction();
                    __preparedStmtOfDeleteExpired.release(_stmt);
                }
            }
        });
    }

    @Override
    public Single<List<Definition>> getDefinitionsByHashes(List<String> campaignHashes, String clientUuid) {
        // The SQL is built and bound when this method is called, not at subscription. For example,
        // hashes [x, y, z] give IN(?,?,?) AND clientUuid = ?, with x, y and z at positions 1 to 3
        // and the UUID at position 4. An empty list gives IN() with the UUID at position 1. A null
        // list throws at size().
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT * FROM DEFINITIONS WHERE campaignHash IN(");
        final int _inputSize = campaignHashes.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(") AND clientUuid = ");
        _stringBuilder.append("?");
        final String _sql = _stringBuilder.toString();
        final int _argCount = 1 + _inputSize;
        // Borrowed from Room's pool with room for every argument; it is handed back in finalize
        // below, not after the query runs.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        for (String _item : campaignHashes) {
            // A null hash binds NULL, which IN never matches, so that slot simply finds nothing.
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _item);
            }
            _argIndex ++;
        }
        // The index is reset explicitly so the UUID always lands right after the last hash
        // placeholder.
        _argIndex = 1 + _inputSize;
        if (clientUuid == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, clientUuid);
        }
        // createSingle runs call on each subscription; the list it emits is never null, and no
        // matching rows yields an empty list.
        return RxRoom.createSingle(new Callable<List<Definition>>() {
            @Override
            public List<Definition> call() throws Exception {
                // Queries without copying the cursor and without a cancellation signal.
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // Column positions are looked up by name once before the loop, so the order of
                    // columns returned by SELECT * does not matter.
                    final int _cursorIndexOfCampaignHash = CursorUtil.getColumnIndex(_cursor, "campaignHash");
                    final int _cursorIndexOfClientUuid = CursorUtil.getColumnIndex(_cursor, "clientUuid");
                    final int _cursorIndexOfExpiration = CursorUtil.getColumnIndex(_cursor, "expiration");
                    final int _cursorIndexOfDefinition = CursorUtil.getColumnIndex(_cursor, "definition");
                    // Presized to the row count so adding rows never grows the list.
                    final List<Definition> _result = new ArrayList<Definition>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final Definition _item_1;
                        final String _tmpCampaignHash;
                        if (_cursor.isNull(_cursorIndexOfCampaignHash)) {
                            _tmpCampaignHash = null;
                        } else {
                            _tmpCampaignHash = _cursor.getString(_cursorIndexOfCampaignHash);
                        }
                        final String _tmpClientUuid;
                        if (_cursor.isNull(_cursorIndexOfClientUuid)) {
                            _tmpClientUuid = null;
                        } else {
                            _tmpClientUuid = _cursor.getString(_cursorIndexOfClientUuid);
                        }
                        final Date _tmpExpiration;
                        final Long _tmp;
                        // isNull is checked first so that a NULL column reaches DateConverter as
                        // null rather than as a number.
                        if (_cursor.isNull(_cursorIndexOfExpiration)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getLong(_cursorIndexOfExpiration);
                        }
                        _tmpExpiration = DateConverter.fromTimestamp(_tmp);
                        final Payload _tmpDefinition;
                        final String _tmp_1;
                        if (_cursor.isNull(_cursorIndexOfDefinition)) {
                            _tmp_1 = null;
                        } else {
                            _tmp_1 = _cursor.getString(_cursorIndexOfDefinition);
                        }
                        // Gson returns null for a null string, so a NULL definition column gives a
                        // Definition with a null payload.
                        _tmpDefinition = converter.deserialize(_tmp_1);
                        _item_1 = new Definition(_tmpCampaignHash,_tmpClientUuid,_tmpExpiration,_tmpDefinition);
                        _result.add(_item_1);
                    }
                    return _result;
                } finally {
                    // Closed in finally so that a mapping error does not leak the cursor.
                    _cursor.close();
                }
            }

            @Override
            public void finalize() {
                // Returns the bound query to Room's pool only when the callable is garbage
                // collected, which lets repeated subscriptions reuse the same bound arguments.
                _statement.release();
            }
        });
    }

    @Override
    public Single<List<Definition>> getDefinitionsByClient(String clientUuid) {
        // Same read pattern as getDefinitionsByHashes with a single bound argument; a null
        // clientUuid binds NULL and so matches no rows.
        final String _sql = "SELECT * FROM DEFINITIONS WHERE clientUuid = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (clientUuid == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, clientUuid);
        }
        return RxRoom.createSingle(new Callable<List<Definition>>() {
            @Override
            public List<Definition> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfCampaignHash = CursorUtil.getColumnIndex(_cursor, "campaignHash");
                    final int _cursorIndexOfClientUuid = CursorUtil.getColumnIndex(_cursor, "clientUuid");
                    final int _cursorIndexOfExpiration = CursorUtil.getColumnIndex(_cursor, "expiration");
                    final int _cursorIndexOfDefinition = CursorUtil.getColumnIndex(_cursor, "definition");
                    final List<Definition> _result = new ArrayList<Definition>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final Definition _item;
                        final String _tmpCampaignHash;
                        if (_cursor.isNull(_cursorIndexOfCampaignHash)) {
                            _tmpCampaignHash = null;
                        } else {
                            _tmpCampaignHash = _cursor.getString(_cursorIndexOfCampaignHash);
                        }
                        final String _tmpClientUuid;
                        if (_cursor.isNull(_cursorIndexOfClientUuid)) {
                            _tmpClientUuid = null;
                        } else {
                            _tmpClientUuid = _cursor.getString(_cursorIndexOfClientUuid);
                        }
                        final Date _tmpExpiration;
                        final Long _tmp;
                        if (_cursor.isNull(_cursorIndexOfExpiration)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getLong(_cursorIndexOfExpiration);
                        }
                        _tmpExpiration = DateConverter.fromTimestamp(_tmp);
                        final Payload _tmpDefinition;
                        final String _tmp_1;
                        if (_cursor.isNull(_cursorIndexOfDefinition)) {
                            _tmp_1 = null;
                        } else {
                            _tmp_1 = _cursor.getString(_cursorIndexOfDefinition);
                        }
                        _tmpDefinition = converter.deserialize(_tmp_1);
                        _item = new Definition(_tmpCampaignHash,_tmpClientUuid,_tmpExpiration,_tmpDefinition);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            public void finalize() {
                _statement.release();
            }
        });
    }

    public static List<Class<?>> getRequiredConverters() {
        // Declares no extra converter classes; DateConverter and the serializer are called
        // directly.
        return Collections.emptyList();
    }
}
