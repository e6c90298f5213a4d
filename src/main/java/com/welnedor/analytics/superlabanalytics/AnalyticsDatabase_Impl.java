package com.welnedor.analytics.superlabanalytics;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import analytics2.EventDao;
import analytics2.EventDaoImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import k0.f_2;

/**
 * Room database holding the single table "event"; the schema version passed to the delegate is 1.
 */
public final class AnalyticsDatabase_Impl extends AnalyticsDatabase {
  private volatile EventDao eventDao;

  @Override
  protected InvalidationTracker e() {
    final HashMap<String, String> shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> viewTables = new HashMap<String, Set<String>>(0);
    // Invalidation tracking covers only the "event" table, with no shadow tables or views.
    return new InvalidationTracker(this, shadowTablesMap, viewTables, "event");
  }

  @Override
  protected m0.c_2 f(DatabaseConfiguration config) {
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void a(m0.b_2 _db) {
        _db.A("CREATE TABLE IF NOT EXISTS `event` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `params` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `request_id` TEXT)");
        _db.A("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This hash must stay equal to the first hash passed to RoomOpenHelper below, which
        // compares the two when the database opens.
        _db.A("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '0b06785469b9f711d869569e0fa6472d')");
      }

      @Override
      public void b(m0.b_2 _db) {
        // Drops the event table, then runs b on each entry of g, when set.
        _db.A("DROP TABLE IF EXISTS `event`");
        if (g != null) {
          final int _size = g.size();
          for (int _i = 0; _i < _size; _i++) {
            g.get(_i).b(_db);
          }
        }
      }

      @Override
      protected void c(m0.b_2 _db) {
        if (g != null) {
          final int _size = g.size();
          for (int _i = 0; _i < _size; _i++) {
            g.get(_i).a(_db);
          }
        }
      }

      @Override
      public void d(m0.b_2 _db) {
        // The open database is stored before m and the callbacks run, so they can reach it.
        AnalyticsDatabase_Impl.this.a = _db;
        m(_db);
        if (g != null) {
          final int _size = g.size();
          for (int _i = 0; _i < _size; _i++) {
            g.get(_i).c(_db);
          }
        }
      }

      @Override
      public void e(m0.b_2 _db) {
      }

      @Override
      public void f(m0.b_2 _db) {
        k0.c_2.a(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult g(m0.b_2 _db) {
        // These entries must mirror the CREATE TABLE statement above; request_id is the only
        // nullable column.
        final HashMap<String, f_2.a_2> _columnsEvent = new HashMap<String, f_2.a_2>(5);
        _columnsEvent.put("id", new f_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsEvent.put("name", new f_2.a_2("name", "TEXT", true, 0, null, 1));
        _columnsEvent.put("params", new f_2.a_2("params", "TEXT", true, 0, null, 1));
        _columnsEvent.put("timestamp", new f_2.a_2("timestamp", "INTEGER", true, 0, null, 1));
        _columnsEvent.put("request_id", new f_2.a_2("request_id", "TEXT", false, 0, null, 1));
        final HashSet<f_2.b_2> _foreignKeysEvent = new HashSet<f_2.b_2>(0);
        final HashSet<f_2.d_2> _indicesEvent = new HashSet<f_2.d_2>(0);
        final f_2 _infoEvent = new f_2("event", _columnsEvent, _foreignKeysEvent, _indicesEvent);
        final f_2 _existingEvent = f_2.a(_db, "event");
        // Any difference from the table on disk fails validation, and the message carries both the
        // expected and the found layout.
        if (! _infoEvent.equals(_existingEvent)) {
          return new RoomOpenHelper.ValidationResult(false, "event(com.welnedor.analytics.superlabanalytics.Event).\n"
                  + " Expected:\n" + _infoEvent + "\n"
                  + " Found:\n" + _existingEvent);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "0b06785469b9f711d869569e0fa6472d", "bc14ece806d96d900f5a7d402909888d");
    final m0.c_2.b_2 _sqliteConfig = m0.c_2.b_2.a(config.b).c(config.c).b(_openCallback).a();
    final m0.c_2 _helper = config.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  public EventDao analyticsDao() {
    // The volatile field lets the fast path skip the lock; the second check under the lock keeps a
    // single EventDaoImpl per database.
    if (eventDao != null) {
      return eventDao;
    } else {
      synchronized(this) {
        if(eventDao == null) {
          eventDao = new EventDaoImpl(this);
        }
        return eventDao;
      }
    }
  }
}
