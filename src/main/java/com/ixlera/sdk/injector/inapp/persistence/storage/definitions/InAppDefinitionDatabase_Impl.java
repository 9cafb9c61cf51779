/*
 * Room database implementation for the in-app definitions store. createOpenHelper wires a
 * RoomOpenHelper delegate that creates the single `definitions` table and Room's master table,
 * drops the table on destructive migration, forwards create and open events to registered
 * callbacks and checks the on-disk layout against the expected one. The invalidation tracker
 * watches only `definitions`. clearAllTables empties that table inside a transaction off the main
 * thread. getDefinitionDao lazily builds one DefinitionDaoImpl that every caller of this instance
 * shares.
 */
package com.ixlera.sdk.injector.inapp.persistence.storage.definitions;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.room.InvalidationTracker;

import app.definition.DefinitionDao;
import app.definition.DefinitionDaoImpl;

import androidx.room.DatabaseConfiguration;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

@SuppressWarnings({"unchecked", "deprecation"})
public final class InAppDefinitionDatabase_Impl extends InAppDefinitionDatabase {
  // Volatile, so the double-checked locking in getDefinitionDao publishes a fully built DAO to
  // other threads.
  public volatile DefinitionDao _definitionDao;

  // Open helper that creates, opens and validates the `definitions` table (schema version 2)
  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Room calls these delegate methods from the open helper's create, upgrade and open paths; the
    // two hash strings after the delegate are checked against the master-table row on open.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      // Creates all tables
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // campaignHash is the primary key, so each campaign hash has at most one row. These
        // columns must match the checks in onValidateSchema below.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `definitions` (`campaignHash` TEXT NOT NULL, `clientUuid` TEXT, `expiration` INTEGER, `definition` TEXT, PRIMARY KEY(`campaignHash`))");
        // room_master_table keeps a single row, id 42, whose identity hash equals the first hash
        // passed to RoomOpenHelper below; INSERT OR REPLACE keeps it at one row if it is written
        // again.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f80a2e31c34037861d3c2febc4de3d74')");
      }

      // Drops all tables and notifies the callbacks
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Runs when a version change has no migration, since getInstance enables
        // fallbackToDestructiveMigration; the callbacks are then told the old data is gone.
        _db.execSQL("DROP TABLE IF EXISTS `definitions`");
        if (InAppDefinitionDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = InAppDefinitionDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            InAppDefinitionDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Database created
      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        // The null check covers a database built without any added callbacks.
        if (InAppDefinitionDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = InAppDefinitionDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            InAppDefinitionDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Database opened
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set and the invalidation tracker initialised before the user callbacks run,
        // so those callbacks see a ready database.
        InAppDefinitionDatabase_Impl.this.mDatabase = _db;
        InAppDefinitionDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (InAppDefinitionDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = InAppDefinitionDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            InAppDefinitionDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes any of Room's full-text-search sync triggers before the migration steps run.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Compares the expected table layout with the one found in the database
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsDefinitions = new HashMap<String, TableInfo.Column>(4);
        // The arguments are name, SQL type, not-null flag, primary-key position and default.
        // campaignHash is the only non-null column and the first key column, while the other three
        // use 0, meaning they are not part of the key.
        _columnsDefinitions.put("campaignHash", new TableInfo.Column("campaignHash", "TEXT", true, 1, null, 1));
        _columnsDefinitions.put("clientUuid", new TableInfo.Column("clientUuid", "TEXT", false, 0, null, 1));
        _columnsDefinitions.put("expiration", new TableInfo.Column("expiration", "INTEGER", false, 0, null, 1));
        _columnsDefinitions.put("definition", new TableInfo.Column("definition", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDefinitions = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDefinitions = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDefinitions = new TableInfo("definitions", _columnsDefinitions, _foreignKeysDefinitions, _indicesDefinitions);
        final TableInfo _existingDefinitions = TableInfo.read(_db, "definitions");
        if (! _infoDefinitions.equals(_existingDefinitions)) {
          // A false result makes Room refuse to open the database, with a message listing the
          // expected and found layouts.
          return new RoomOpenHelper.ValidationResult(false, "definitions(com.ixlera.sdk.injector.inapp.persistence.storage.definitions.InAppStorageDefinition).\n"
                  + " Expected:\n" + _infoDefinitions + "\n"
                  + " Found:\n" + _existingDefinitions);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "f80a2e31c34037861d3c2febc4de3d74", "962b3ff981dbb1f4eae229aa8ca7e716");
    // The configured database name and this callback form the SQLite configuration; the factory
    // from the builder then creates the helper that actually opens the file.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // No shadow tables or views exist, so invalidations are tracked for `definitions` alone.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "definitions");
  }

  @Override
  public void clearAllTables() {
    // Refuses to run on the main thread, because the delete below does blocking disk work.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // If the delete throws, setTransactionSuccessful is skipped and endTransaction in the
      // finally block rolls the transaction back.
      super.beginTransaction();
      // Deletes the rows but keeps the table and its schema, unlike dropAllTables.
      _db.execSQL("DELETE FROM `definitions`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  // Type converters required by each DAO
  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Converters are keyed by DAO class, and the list comes from DefinitionDaoImpl itself.
    _typeConvertersMap.put(DefinitionDao.class, DefinitionDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migrations are declared, so both this spec set and the migration list below are
    // empty.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    return Arrays.asList();
  }

  @Override
  public DefinitionDao getDefinitionDao() {
    // The fast path skips locking once the DAO is built; the synchronized block re-checks the
    // field so that two threads racing on first use still create only one DAO.
    if (_definitionDao != null) {
      return _definitionDao;
    } else {
      synchronized(this) {
        if(_definitionDao == null) {
          _definitionDao = new DefinitionDaoImpl(this);
        }
        return _definitionDao;
      }
    }
  }
}
