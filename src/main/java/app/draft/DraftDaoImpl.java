/*
 * Stores DraftItem rows in the `draft` table through a RoomDatabase supplied by the caller. The
 * constructor builds one insert, one delete and one update adapter, and each call reuses their SQL
 * and bindings. insert and update share bindDraft, so both statements must list the columns in the
 * same order. Each write runs inside its own transaction, and getAll reads every row into a new
 * list.
 */
package app.draft;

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

/**
 * Room-style implementation of DraftDao. Columns: id = draftId, editType = type, name, suffix,
 * data, lastModified = modifiedTime, duration.
 */
public final class DraftDaoImpl implements DraftDao {
    private final RoomDatabase database;

    private final EntityInsertionAdapter<DraftItem> insertionAdapter;

    private final EntityDeletionOrUpdateAdapter<DraftItem> deletionAdapter;

    private final EntityDeletionOrUpdateAdapter<DraftItem> updateAdapter;

    public DraftDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<DraftItem>(database) {
            @Override
            public String createQuery() {
                // OR ABORT makes an insert whose id already exists fail with a constraint error
                // instead of replacing the row. The exception passes out of insert after the
                // transaction ends without being marked successful, so nothing is written.
                return "INSERT OR ABORT INTO `draft` (`id`,`editType`,`name`,`suffix`,`data`,`lastModified`,`duration`) VALUES (?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DraftItem value) {
                bindDraft(stmt, value);
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<DraftItem>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `draft` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DraftItem value) {
                // Only the id is bound, matching the single placeholder, so the item's other
                // fields play no part in which row is deleted.
                stmt.bindLong(1, value.getDraftId());
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<DraftItem>(database) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `draft` SET `id` = ?,`editType` = ?,`name` = ?,`suffix` = ?,`data` = ?,`lastModified` = ?,`duration` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DraftItem value) {
                bindDraft(stmt, value);
                // Parameter 8 is the WHERE id and gets the same value as parameter 1, so an update
                // targets the row with the item's own id and never changes an id. An item whose id
                // is not stored changes no row.
                stmt.bindLong(8, value.getDraftId());
            }
        };
    }

    /** Binds the seven columns in table order to parameters 1..7. */
    private static void bindDraft(SupportSQLiteStatement stmt, DraftItem value) {
        stmt.bindLong(1, value.getDraftId());
        stmt.bindLong(2, value.getType());
        stmt.bindString(3, value.getName());
        stmt.bindString(4, value.getSuffix());
        stmt.bindString(5, value.getData());
        stmt.bindLong(6, value.getModifiedTime());
        stmt.bindLong(7, value.getDuration());
    }

    @Override
    public void insert(DraftItem draft) {
        database.assertNotSuspendingTransaction();
        // When the adapter throws, setTransactionSuccessful is skipped and endTransaction in the
        // finally block rolls the write back.
        database.beginTransaction();
        try {
            insertionAdapter.insert(draft);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void update(DraftItem draft) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            updateAdapter.handle(draft);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void delete(DraftItem draft) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            deletionAdapter.handle(draft);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public List<DraftItem> getAll() {
        final RoomSQLiteQuery statement =
                RoomSQLiteQuery.acquire("SELECT * FROM `draft` ORDER BY `lastModified` DESC", 0);
        database.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(database, statement, false, null);
        try {
            // Columns are found by name, so the column order of SELECT * does not matter. A
            // missing column throws before any row is read.
            final int indexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            final int indexOfEditType = CursorUtil.getColumnIndexOrThrow(cursor, "editType");
            final int indexOfName = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            final int indexOfSuffix = CursorUtil.getColumnIndexOrThrow(cursor, "suffix");
            final int indexOfData = CursorUtil.getColumnIndexOrThrow(cursor, "data");
            final int indexOfLastModified = CursorUtil.getColumnIndexOrThrow(cursor, "lastModified");
            final int indexOfDuration = CursorUtil.getColumnIndexOrThrow(cursor, "duration");
            // Sized to the row count. An empty table gives an empty list, not null.
            final List<DraftItem> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                final DraftItem item = new DraftItem(cursor.getLong(indexOfId),
                        cursor.getInt(indexOfEditType), cursor.getString(indexOfName),
                        cursor.getString(indexOfSuffix), cursor.getString(indexOfData),
                        cursor.getLong(indexOfLastModified));
                // Not a constructor argument, so it is set after the item is built.
                item.setDuration(cursor.getInt(indexOfDuration));
                result.add(item);
            }
            return result;
        } finally {
            // Runs even when reading a row throws, so the cursor is closed and the query acquired
            // above is returned to its pool.
            cursor.close();
            statement.release();
        }
    }
}
