/*
 * Writes and reads the log of campaign displays. insertDisplay wraps one INSERT in a transaction
 * inside a Completable. getDisplays returns a Single that selects every row for a campaign and
 * client and maps each cursor row back to an InAppDisplay, turning stored timestamps into Dates.
 * Neither method touches the database until subscribed.
 */
package displaydao;

import android.database.Cursor;

import app.converter.DateConverter;

import com.ixlera.sdk.injector.inapp.persistence.storage.display.InAppDisplay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;

import triggerdao.TriggerDaoImpl;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.rxjava3.RxRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Room-style access for the display table, written like DefinitionDaoImpl.
 */
public final class DisplayDaoImpl implements DisplayDao {

    public final RoomDatabase __db;

    public final EntityInsertionAdapter<InAppDisplay> __insertionAdapterOfInAppDisplay;

    public DisplayDaoImpl(final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfInAppDisplay = new EntityInsertionAdapter<InAppDisplay>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL so the database assigns the key. OR
                // ABORT makes a conflicting non-zero id fail the statement, and the Completable
                // then reports the error.
                return "INSERT OR ABORT INTO `display` (`id`,`campaignHash`,`clientUuid`,`displayTime`) VALUES (nullif(?, 0),?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, InAppDisplay value) {
                stmt.bindLong(1, value.id);
                TriggerDaoImpl.bindArg(stmt, 2, value.campaignHash);
                TriggerDaoImpl.bindArg(stmt, 3, value.clientUuid);
                // Dates are stored as DateConverter's timestamp and read back through
                // fromTimestamp in getDisplays.
                TriggerDaoImpl.bindArg(stmt, 4, DateConverter.toTimestamp(value.displayTime));
            }
        };
    }

    @Override
    public Completable insertDisplay(final InAppDisplay display) {
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // The transaction is committed only if insert returns. An exception skips
                // setTransactionSuccessful, so endTransaction rolls it back and the error reaches
                // the subscriber.
                __db.beginTransaction();
                try {
                    __insertionAdapterOfInAppDisplay.insert(display);
                    __db.setTransactionSuccessful();
                    return null;
                } finally {
                    __db.endTransaction();
                }
            }
        });
    }

    @Override
    public Single<List<InAppDisplay>> getDisplays(String campaignHash, String clientUuid) {
        // The query is built and bound when getDisplays is called, not at subscription, and every
        // subscription of the returned Single reuses the same bound statement.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM display WHERE campaignHash = ? AND clientUuid = ?", 2);
        TriggerDaoImpl.bindArg(_statement, 1, campaignHash);
        TriggerDaoImpl.bindArg(_statement, 2, clientUuid);
        return RxRoom.createSingle(new Callable<List<InAppDisplay>>() {
            @Override
            public List<InAppDisplay> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // Column indices are looked up by name, so the mapping does not depend on the
                    // column order of SELECT *.
                    final int _id = CursorUtil.getColumnIndex(_cursor, "id");
                    final int _hash = CursorUtil.getColumnIndex(_cursor, "campaignHash");
                    final int _client = CursorUtil.getColumnIndex(_cursor, "clientUuid");
                    final int _time = CursorUtil.getColumnIndex(_cursor, "displayTime");
                    final List<InAppDisplay> _result = new ArrayList<InAppDisplay>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        // A NULL displayTime reaches fromTimestamp as null, instead of the 0 that
                        // getLong would read.
                        _result.add(new InAppDisplay(_cursor.getLong(_id), _cursor.getString(_hash), _cursor.getString(_client),
                                DateConverter.fromTimestamp(_cursor.isNull(_time) ? null : _cursor.getLong(_time))));
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            public void finalize() {
                // The statement goes back to Room's pool only when the callable is garbage
                // collected, not after each run, because the Single may be subscribed more than
                // once.
                _statement.release();
            }
        });
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
