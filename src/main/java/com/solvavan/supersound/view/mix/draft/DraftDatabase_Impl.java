/*
 * Implements the Room database for drafts: it declares a single `draft` table, creates and checks
 * its schema when the helper opens the file, and hands out one shared DraftDao. createOpenHelper
 * wraps a RoomOpenHelper delegate in the helper built by the configured factory. That delegate
 * creates the tables, drops them on destructive migration, records the open database and starts
 * change tracking, and compares the on-disk table with the expected columns. clearAllTables
 * empties the table inside a transaction, then checkpoints and compacts the file. Registered
 * callbacks are told in list order on create, open and destructive migration.
 */
package com.solvavan.supersound.view.mix.draft;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.draft.DraftDao;
import app.draft.DraftDaoImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class DraftDatabase_Impl extends DraftDatabase {
  /**
   * Built on first use; volatile so the unlocked read in draftDao() sees an instance that the
   * locked write has fully published.
   */
  private volatile DraftDao draftDao;

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no shadow (FTS) tables and no views, so both maps are empty and only `draft` is
    // tracked for change notifications.
    HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "draft");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread (unless main-thread queries are allowed), since the
    // delete and VACUUM block on disk I/O.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Using the RoomDatabase transaction methods rather than the raw _db ones keeps Room's own
      // transaction bookkeeping in step with the delete.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `draft`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // This runs in finally even if the delete failed. A full WAL checkpoint writes logged pages
      // back into the main file. VACUUM, which SQLite rejects inside a transaction, then shrinks
      // the file only when no outer transaction is still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The 1 is the schema version. The two hash strings passed after the delegate are the identity
    // hashes that the helper compares with the one stored in room_master_table.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `draft` (`id` INTEGER NOT NULL, `editType` INTEGER NOT NULL, `name` TEXT NOT NULL, `suffix` TEXT NOT NULL, `data` TEXT NOT NULL, `lastModified` INTEGER NOT NULL, `duration` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // room_master_table holds the schema identity hash in a fixed row, so a later open can
        // tell whether the schema changed.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '664f454395376777f613114388e318b2')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Used on destructive migration: the table is dropped and every callback is told, before
        // the tables are created anew.
        _db.execSQL("DROP TABLE IF EXISTS `draft`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The opened handle is stored in the RoomDatabase before tracking starts, so the tracker
        // and the DAOs work on this connection.
        DraftDatabase_Impl.this.mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Drops any FTS sync triggers before migration steps run.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Expected shape of `draft`: every column is NOT NULL, `id` is the only primary-key column
        // (position 1), and there are no defaults, foreign keys or indices. TableInfo.read loads
        // the real table, and any difference in a column's name, type, nullability or key position
        // fails validation. The failure message prints both shapes.
        final HashMap<String, TableInfo.Column> _columnsDraft = new HashMap<String, TableInfo.Column>(7);
        _columnsDraft.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsDraft.put("editType", new TableInfo.Column("editType", "INTEGER", true, 0, null, 1));
        _columnsDraft.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsDraft.put("suffix", new TableInfo.Column("suffix", "TEXT", true, 0, null, 1));
        _columnsDraft.put("data", new TableInfo.Column("data", "TEXT", true, 0, null, 1));
        _columnsDraft.put("lastModified", new TableInfo.Column("lastModified", "INTEGER", true, 0, null, 1));
        _columnsDraft.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDraft = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDraft = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDraft = new TableInfo("draft", _columnsDraft, _foreignKeysDraft, _indicesDraft);
        final TableInfo _existingDraft = TableInfo.read(_db, "draft");
        if (!_infoDraft.equals(_existingDraft)) {
          return new RoomOpenHelper.ValidationResult(false, "draft(com.solvavan.supersound.view.mix.draft.DraftItem).\n"
                  + " Expected:\n" + _infoDraft + "\n"
                  + " Found:\n" + _existingDraft);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "664f454395376777f613114388e318b2", "ce3ef75e6199a99aa3352b878aaf3f54");
    // The configured factory builds the SQLite helper under the database file name, with the Room
    // callback driving create, upgrade and open.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
            .name(config.name)
            .callback(_openCallback)
            .build();
    return config.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  public DraftDao draftDao() {
    // Double-checked locking. The fast path skips the monitor once the DAO exists. The second
    // check inside the lock stops two threads that both saw null from each building an instance.
    if (draftDao != null) {
      return draftDao;
    } else {
      synchronized(this) {
        if(draftDao == null) {
          draftDao = new DraftDaoImpl(this);
        }
        return draftDao;
      }
    }
  }
}
