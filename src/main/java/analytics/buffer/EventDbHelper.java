/*
 * Opens the SQLite file that buffers tracker events, using the app-wide context from AppContext,
 * and creates the TrackerEvent table the first time the database is opened.
 */
package analytics.buffer;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import core.AppContext;

public class EventDbHelper extends SQLiteOpenHelper {

    public EventDbHelper() {
        super(AppContext.getContext(), "InAppEventBuffer.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.compileStatement("CREATE TABLE IF NOT EXISTS TrackerEvent (_id INTEGER PRIMARY KEY AUTOINCREMENT, Type TEXT NOT NULL, Time INTEGER, Label TEXT NULL, Action TEXT NULL, Client TEXT NULL, Params TEXT NULL);")
                .execute();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs when the version passed to the constructor is higher than the one stored in the
        // database file.
        db.compileStatement("DROP TABLE IF EXISTS TrackerEvent;")
                .execute();
    }
}
