/*
 * Implements EventDao on a Room database with one prebuilt statement each for insert, update and
 * delete, each binding an Event's fields to numbered parameters. getAll reads every row back into
 * Event objects in ascending timestamp order. The params map is stored as a JSON string through
 * one shared JsonMapper: toJson on every write and fromJson on every read. Each public method
 * asserts that no suspending transaction is open, then does its work inside its own database
 * transaction.
 */
package analytics2;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressWarnings({"unchecked", "deprecation"})
public final class EventDaoImpl extends EventDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter<Event> insertionAdapter;

  private final EntityDeletionOrUpdateAdapter<Event> deletionAdapter;

  private final EntityDeletionOrUpdateAdapter<Event> updateAdapter;

  // Shared by the insert and update adapters and by getAll, so params are written and read back
  // through the same JSON format.
  private final JsonMapper converter = new JsonMapper();

  public EventDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<Event>(database) {
      @Override
      public String createQuery() {
        // nullif(?, 0) sends NULL for the id when the event's id is 0 and the id itself otherwise;
        // the five placeholders follow the column list, and bind below must use the same indexes.
        return "INSERT OR ABORT INTO `event` (`id`,`name`,`params`,`timestamp`,`request_id`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Event value) {
        // Index 1 is id, 2 name, 3 params, 4 timestamp and 5 request_id, matching the column list
        // in createQuery.
        stmt.bindLong(1, value.getEventId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        // The params map becomes a JSON string; if the mapper returns null, the column is stored
        // as SQL NULL.
        final String _tmp = converter.toJson(value.getParams());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        stmt.bindLong(4, value.getTimestamp());
        if (value.getRequestId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getRequestId());
        }
      }
    };
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<Event>(database) {
      @Override
      public String createQuery() {
        // Rows are matched by id alone, so only getEventId is bound and the other fields of the
        // event are not read.
        return "DELETE FROM `event` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Event value) {
        stmt.bindLong(1, value.getEventId());
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<Event>(database) {
      @Override
      public String createQuery() {
        // The id appears twice: parameter 1 sets the column and parameter 6 selects the row, so
        // both must be bound.
        return "UPDATE OR ABORT `event` SET `id` = ?,`name` = ?,`params` = ?,`timestamp` = ?,`request_id` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Event value) {
        stmt.bindLong(1, value.getEventId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        final String _tmp = converter.toJson(value.getParams());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        stmt.bindLong(4, value.getTimestamp());
        if (value.getRequestId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getRequestId());
        }
        // Bound from the same getEventId as parameter 1, so the row keeps its key; for example, an
        // event with id 7 updates row 7 and leaves it as 7.
        stmt.bindLong(6, value.getEventId());
      }
    };
  }

  @Override
  public void insert(final Event... events) {
    // The same sequence wraps every method: setTransactionSuccessful() is reached only when the work
    // succeeded, and endTransaction() always runs in finally.
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // All events share one transaction, so if any one fails (for example OR ABORT on a duplicate
      // id), the events already written in this call are rolled back too.
      insertionAdapter.insert(events);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void update(final Event... events) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // Runs the update once per event; an id that matches no row changes nothing and raises no
      // error.
      updateAdapter.handleMultiple(events);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void delete(final Event... events) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // Deletes each event's row by id in the same transaction; an id with no row is passed over.
      deletionAdapter.handleMultiple(events);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public List<Event> getAll() {
    final String _sql = "SELECT * FROM event ORDER BY timestamp ASC";
    // Zero arguments because the query has no placeholders; the acquired statement is given back
    // with release() in the finally block below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(database, _statement, false, null);
      try {
        // Column indexes are looked up once before the loop; a missing column throws instead of
        // returning -1.
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
        final int _cursorIndexOfParams = CursorUtil.getColumnIndexOrThrow(_cursor, "params");
        final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
        final int _cursorIndexOfRequestId = CursorUtil.getColumnIndexOrThrow(_cursor, "request_id");
        // Sized to the row count, so adding rows never grows the list.
        final List<Event> _result = new ArrayList<Event>(_cursor.getCount());
        while(_cursor.moveToNext()) {
          final int _tmpEventId;
          _tmpEventId = _cursor.getInt(_cursorIndexOfId);
          final String _tmpName;
          _tmpName = _cursor.getString(_cursorIndexOfName);
          final Map<String, Object> _tmpParams;
          final String _tmp;
          _tmp = _cursor.getString(_cursorIndexOfParams);
          // Turns the stored JSON back into the params map written by toJson on insert or update.
          _tmpParams = converter.fromJson(_tmp);
          final long _tmpTimestamp;
          _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
          final Event _item;
          // The constructor takes no request id, so it is set on the new item right after.
          _item = new Event(_tmpEventId,_tmpName,_tmpParams,_tmpTimestamp);
          final String _tmpRequestId;
          _tmpRequestId = _cursor.getString(_cursorIndexOfRequestId);
          _item.setRequestId(_tmpRequestId);
          _result.add(_item);
        }
        // Marked successful only after every row has been mapped; a throw during mapping skips
        // this, and the transaction ends unsuccessful.
        database.setTransactionSuccessful();
        return _result;
      } finally {
        // The cursor is closed and the statement released even if mapping throws; endTransaction
        // then runs in the outer finally.
        _cursor.close();
        _statement.release();
      }
    } finally {
      database.endTransaction();
    }
  }
}
