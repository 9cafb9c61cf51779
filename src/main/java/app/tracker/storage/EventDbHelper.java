/*
 * Opens the SQLite file holding tracked events at schema version 1, using the application context
 * from AppContext. onCreate builds the single TrackerEvent table with an autoincrement _id, a
 * required Type column, and optional time, label, action, client and params columns.
 */
package app.tracker.storage;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import core.AppContext;

/**
 * Class responsible for creation of table in event db store
 */
public class EventDbHelper extends SQLiteOpenHelper {

    public EventDbHelper() {
        super(AppContext.getContext(), "TrackerEvents.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        String createSql = "CREATE TABLE IF NOT EXISTS TrackerEvent (_id INTEGER PRIMARY KEY AUTOINCREMENT, Type TEXT NOT NULL, Time INTEGER, Label TEXT NULL, Action TEXT NULL, Client TEXT NULL, Params TEXT NULL);";

        database.compileStatement(createSql).execute();
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        String dropSql = "DROP TABLE IF EXISTS TrackerEvent;";
        database.compileStatement(dropSql).execute();
    }
}
