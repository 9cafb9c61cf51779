/*
 * Supplies Room with the display database's open helper, which creates, validates and drops the
 * single display table. It also provides an invalidation tracker for that table, a whole-table
 * delete and a lazily built DisplayDao. When the file opens, Room runs the delegate callbacks,
 * which check the stored identity hash and schema version 2. onOpen then records the live
 * connection and starts change tracking.
 */
package com.ixlera.sdk.injector.inapp.persistence.storage.display;

import androidx.room.InvalidationTracker;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.room.DatabaseConfiguration;
import androidx.room.RoomOpenHelper;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

public final class InAppDisplayDatabase_Impl extends InAppDisplayDatabase {
  /**
   * Written at most once, under the database lock in displayDao. Being volatile lets the unlocked
   * first read see a fully built instance.
   */
  public volatile displaydao.DisplayDao _displayDao;

  @Override
  public java.util.List<androidx.room.migration.Migration> getAutoMigrations(final Map<Class<? extends androidx.room.migration.AutoMigrationSpec>, androidx.room.migration.AutoMigrationSpec> autoMigrationSpecs) {
    // No auto-migrations are declared, so a version change falls back to the destructive path set
    // in getInstance.
    return Arrays.asList();
  }

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration configuration) {
    // Version 2 is compared with the version stored in the file. A mismatch with no migration runs
    // dropAllTables and then createAllTables.
    final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(final SupportSQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `display` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `campaignHash` TEXT, `clientUuid` TEXT, `displayTime` INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The identity hash stored here must equal the first hash passed to RoomOpenHelper below,
        // or Room refuses to open the file.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '1e3380d480a81b4541a8d94e90eb137c')");
      }

      @Override
      public void dropAllTables(final SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `display`");
        // Callbacks run after the table is dropped, so they see the emptied schema. mCallbacks may
        // be null when none were registered.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(final SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(final SupportSQLiteDatabase db) {
        // Recorded first so the invalidation tracker and later DAO calls work on this open
        // connection.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public void onPostMigrate(final SupportSQLiteDatabase db) {
      }

      @Override
      public void onPreMigrate(final SupportSQLiteDatabase db) {
        // Room removes its full-text sync triggers before migrating. This schema declares no FTS
        // tables.
        androidx.room.util.DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase db) {
        // Expected shape of display. Each Column gives the name, SQL type, not-null flag,
        // primary-key position (1 for id, 0 for the rest), default value and a source flag.
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsDisplay = new HashMap<String, androidx.room.util.TableInfo.Column>(4);
        _columnsDisplay.put("id", new androidx.room.util.TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsDisplay.put("campaignHash", new androidx.room.util.TableInfo.Column("campaignHash", "TEXT", false, 0, null, 1));
        _columnsDisplay.put("clientUuid", new androidx.room.util.TableInfo.Column("clientUuid", "TEXT", false, 0, null, 1));
        _columnsDisplay.put("displayTime", new androidx.room.util.TableInfo.Column("displayTime", "INTEGER", false, 0, null, 1));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysDisplay = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesDisplay = new HashSet<androidx.room.util.TableInfo.Index>(0);
        final androidx.room.util.TableInfo _infoDisplay = new androidx.room.util.TableInfo("display", _columnsDisplay, _foreignKeysDisplay, _indicesDisplay);
        final androidx.room.util.TableInfo _existingDisplay = androidx.room.util.TableInfo.read(db, "display");
        // Any difference in columns, foreign keys or indices from the file fails validation, and
        // Room then throws with this Expected/Found text.
        if (!_infoDisplay.equals(_existingDisplay)) {
          return new RoomOpenHelper.ValidationResult(false, "display(com.ixlera.sdk.injector.inapp.persistence.storage.display.InAppDisplay).\n"
                  + " Expected:\n" + _infoDisplay + "\n"
                  + " Found:\n" + _existingDisplay);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "1e3380d480a81b4541a8d94e90eb137c", "d66130e5cacd2f90b3e185062b117867");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openHelper)
        .build();
    // The factory from the builder's configuration creates the real SQLite helper. RoomOpenHelper
    // is its callback, so the delegate above runs on create, upgrade and open.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "display");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread. Rows are deleted inside a transaction, so a failure
    // rolls back and the table itself is kept.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `display`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(displaydao.DisplayDao.class, displaydao.DisplayDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends androidx.room.migration.AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends androidx.room.migration.AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends androidx.room.migration.AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public displaydao.DisplayDao displayDao() {
    // The fast path skips the lock once the DAO exists. The second null check inside the lock
    // stops two racing threads from each building one.
    if (_displayDao != null) {
      return _displayDao;
    } else {
      synchronized(this) {
        if(_displayDao == null) {
          _displayDao = new displaydao.DisplayDaoImpl(this);
        }
        return _displayDao;
      }
    }
  }
}
