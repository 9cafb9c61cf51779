/*
 * Gives Room the trigger database's open helper, which creates, checks and drops the triggers
 * table, plus change tracking on that table, a full row wipe and a lazily made TriggerDao. On each
 * open, Room checks the stored schema version 3 and identity hash through the delegate. It then
 * hands the connection to onOpen, which starts invalidation tracking before any registered
 * callbacks run.
 */
package com.ixlera.sdk.injector.inapp.persistence.storage.eventTrigger;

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

import triggerdao.TriggerDao;
import triggerdao.TriggerDaoImpl;

public final class InAppTriggerDatabase_Impl extends InAppTriggerDatabase {

  /**
   * Published through the lock in triggerDao. Being volatile means a reader outside the lock never
   * sees a partly constructed DAO.
   */
  public volatile TriggerDao _triggerDao;

  @Override
  public java.util.List<androidx.room.migration.Migration> getAutoMigrations(final Map<Class<? extends androidx.room.migration.AutoMigrationSpec>, androidx.room.migration.AutoMigrationSpec> autoMigrationSpecs) {
    // There are no auto-migrations, so together with the destructive fallback an upgrade to
    // version 3 drops and recreates the triggers table.
    return Arrays.asList();
  }

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration configuration) {
    // The file's stored version is compared with 3. A lower stored version with no migration means
    // existing trigger rows are lost.
    final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(final SupportSQLiteDatabase db) {
        // campaignHash is the primary key and must be non-null, so the table holds at most one row
        // per campaign hash. The other three columns accept null.
        db.execSQL("CREATE TABLE IF NOT EXISTS `triggers` (`campaignHash` TEXT NOT NULL, `clientUuid` TEXT, `triggerName` TEXT, `expiration` INTEGER, PRIMARY KEY(`campaignHash`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Room reads this hash back on open and compares it with the first hash given to
        // RoomOpenHelper. A mismatch stops the database from opening.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'bb0abe12759bcea393130cbe6c35b846')");
      }

      @Override
      public void dropAllTables(final SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `triggers`");
        // Listeners hear about the destructive migration only after the table is gone. The null
        // check covers a builder with no callbacks.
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
        // Stored before tracker setup and callbacks, so anything they trigger runs against this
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
        // Standard pre-migration step that clears full-text sync triggers. No FTS tables exist
        // here.
        androidx.room.util.DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase db) {
        // Expected columns of triggers. campaignHash is marked not-null with primary-key position
        // 1; the rest are nullable with position 0.
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsTriggers = new HashMap<String, androidx.room.util.TableInfo.Column>(4);
        _columnsTriggers.put("campaignHash", new androidx.room.util.TableInfo.Column("campaignHash", "TEXT", true, 1, null, 1));
        _columnsTriggers.put("clientUuid", new androidx.room.util.TableInfo.Column("clientUuid", "TEXT", false, 0, null, 1));
        _columnsTriggers.put("triggerName", new androidx.room.util.TableInfo.Column("triggerName", "TEXT", false, 0, null, 1));
        _columnsTriggers.put("expiration", new androidx.room.util.TableInfo.Column("expiration", "INTEGER", false, 0, null, 1));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysTriggers = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesTriggers = new HashSet<androidx.room.util.TableInfo.Index>(0);
        final androidx.room.util.TableInfo _infoTriggers = new androidx.room.util.TableInfo("triggers", _columnsTriggers, _foreignKeysTriggers, _indicesTriggers);
        final androidx.room.util.TableInfo _existingTriggers = androidx.room.util.TableInfo.read(db, "triggers");
        // Compares the expected table with what the file actually holds. On any mismatch Room
        // aborts the open and reports both descriptions.
        if (!_infoTriggers.equals(_existingTriggers)) {
          return new RoomOpenHelper.ValidationResult(false, "triggers(com.ixlera.sdk.injector.inapp.persistence.storage.eventTrigger.InAppTrigger).\n"
                  + " Expected:\n" + _infoTriggers + "\n"
                  + " Found:\n" + _existingTriggers);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "bb0abe12759bcea393130cbe6c35b846", "0a93c3d79c9d1290ce2134d2b21d9af1");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openHelper)
        .build();
    // The SQLite helper comes from the factory in Room's configuration and carries RoomOpenHelper
    // as its callback, tying the delegate to the file's lifecycle.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only triggers is tracked. The empty maps reflect that there are no shadow tables or views.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "triggers");
  }

  @Override
  public void clearAllTables() {
    // Refuses to run on the main thread. The delete is wrapped in a transaction, so it either
    // removes every row or, on failure, none.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `triggers`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Room checks that the converters TriggerDaoImpl declares were supplied to the builder.
    _typeConvertersMap.put(TriggerDao.class, TriggerDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends androidx.room.migration.AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends androidx.room.migration.AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends androidx.room.migration.AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public TriggerDao triggerDao() {
    // Double-checked locking: after the first build, calls return without locking. The inner check
    // keeps concurrent first calls from creating two DAOs.
    if (_triggerDao != null) {
      return _triggerDao;
    } else {
      synchronized(this) {
        if(_triggerDao == null) {
          _triggerDao = new TriggerDaoImpl(this);
        }
        return _triggerDao;
      }
    }
  }
}
