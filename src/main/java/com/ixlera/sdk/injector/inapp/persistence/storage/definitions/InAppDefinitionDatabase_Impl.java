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

import q1.n_2;
import q1.p0_2;

import w1.g_2;
import w1.h_2;

@SuppressWarnings({"unchecked", "deprecation"})
public final class InAppDefinitionDatabase_Impl extends InAppDefinitionDatabase {
  public volatile DefinitionDao _definitionDao;

  // Open helper that creates, opens and validates the `definitions` table (schema version 2)
  @Override
  public h_2 h(n_2 configuration) {
    final p0_2 _openCallback = new p0_2(configuration, new p0_2.a_2(2) {
      // Creates all tables
      @Override
      public void a(g_2 _db) {
        // campaignHash is the primary key, so each campaign hash has at most one row. These
        // columns must match the checks in g below.
        _db.K("CREATE TABLE IF NOT EXISTS `definitions` (`campaignHash` TEXT NOT NULL, `clientUuid` TEXT, `expiration` INTEGER, `definition` TEXT, PRIMARY KEY(`campaignHash`))");
        _db.K("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The identity hash stored here is the same as the first hash passed at the end of the
        // callback. Change both together with the schema.
        _db.K("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f80a2e31c34037861d3c2febc4de3d74')");
      }

      // Drops all tables and notifies the callbacks
      @Override
      public void b(g_2 _db) {
        // Only the definitions table is dropped; room_master_table is kept.
        _db.K("DROP TABLE IF EXISTS `definitions`");
        if (InAppDefinitionDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = InAppDefinitionDatabase_Impl.this.h.size(); _i < _size; _i++) {
            InAppDefinitionDatabase_Impl.this.h.get(_i).b(_db);
          }
        }
      }

      // Database created
      @Override
      public void c(g_2 _db) {
        if (InAppDefinitionDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = InAppDefinitionDatabase_Impl.this.h.size(); _i < _size; _i++) {
            InAppDefinitionDatabase_Impl.this.h.get(_i).a(_db);
          }
        }
      }

      // Database opened
      @Override
      public void d(g_2 _db) {
        // The open database is stored before the callbacks run so that they can use it.
        InAppDefinitionDatabase_Impl.this.a = _db;
        InAppDefinitionDatabase_Impl.this.v(_db);
        if (InAppDefinitionDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = InAppDefinitionDatabase_Impl.this.h.size(); _i < _size; _i++) {
            InAppDefinitionDatabase_Impl.this.h.get(_i).c(_db);
          }
        }
      }

      @Override
      public void e(g_2 _db) {
      }

      @Override
      public void f(g_2 _db) {
        t1.c_2.a(_db);
      }

      // Compares the expected table layout with the one found in the database
      @Override
      public p0_2.b_2 g(g_2 _db) {
        final HashMap<String, t1.g_2.a_2> _columnsDefinitions = new HashMap<String, t1.g_2.a_2>(4);
        // Each entry must match the CREATE statement: its type, whether it is NOT NULL, and its
        // primary key position (1 for campaignHash, 0 otherwise). A column added to one and not
        // the other fails validation.
        _columnsDefinitions.put("campaignHash", new t1.g_2.a_2("campaignHash", "TEXT", true, 1, null, 1));
        _columnsDefinitions.put("clientUuid", new t1.g_2.a_2("clientUuid", "TEXT", false, 0, null, 1));
        _columnsDefinitions.put("expiration", new t1.g_2.a_2("expiration", "INTEGER", false, 0, null, 1));
        _columnsDefinitions.put("definition", new t1.g_2.a_2("definition", "TEXT", false, 0, null, 1));
        final HashSet<t1.g_2.b_2> _foreignKeysDefinitions = new HashSet<t1.g_2.b_2>(0);
        final HashSet<t1.g_2.d_2> _indicesDefinitions = new HashSet<t1.g_2.d_2>(0);
        final t1.g_2 _infoDefinitions = new t1.g_2("definitions", _columnsDefinitions, _foreignKeysDefinitions, _indicesDefinitions);
        final t1.g_2 _existingDefinitions = t1.g_2.a(_db, "definitions");
        // A mismatch gives an invalid result carrying the expected and found layouts for
        // diagnosis.
        if (! _infoDefinitions.equals(_existingDefinitions)) {
          return new p0_2.b_2(false, "definitions(com.ixlera.sdk.injector.inapp.persistence.storage.definitions.InAppStorageDefinition).\n"
                  + " Expected:\n" + _infoDefinitions + "\n"
                  + " Found:\n" + _existingDefinitions);
        }
        return new p0_2.b_2(true, null);
      }
    }, "f80a2e31c34037861d3c2febc4de3d74", "962b3ff981dbb1f4eae229aa8ca7e716");
    final h_2.b_2 _sqliteConfig = h_2.b_2.a(configuration.b)
        .c(configuration.c)
        .b(_openCallback)
        .a();
    final h_2 _helper = configuration.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker g() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // definitions is the only observed table, and there are no shadow or view tables.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "definitions");
  }

  // Type converters required by each DAO
  @Override
  public Map<Class<?>, List<Class<?>>> p() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(DefinitionDao.class, DefinitionDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends r1.a_2>> o() {
    final HashSet<Class<? extends r1.a_2>> _autoMigrationSpecsSet = new HashSet<Class<? extends r1.a_2>>();
    // There are no auto-migration specs, so this set is empty.
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<r1.b_2> j(
      Map<Class<? extends r1.a_2>, r1.a_2> autoMigrationSpecs) {
    // There are no auto-migrations to return.
    return Arrays.asList();
  }

  @Override
  public DefinitionDao getDefinitionDao() {
    // Double-checked locking: the volatile field lets this unlocked read see only a fully built
    // DAO, and the lock ensures only one DAO is ever created.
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
