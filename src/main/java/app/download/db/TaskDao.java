/*
 * Reads and writes DownloadTask rows in a single table through the shared DatabaseHelper. Each
 * database method first resolves its Context from a soft reference and does nothing (or returns an
 * empty list) once that is cleared. It then throws if called on the main thread, opens the
 * database, does its work and closes the database again. Single-task update and insert wrap the
 * task in a one-item list and defer to the batch methods, which write all rows in one transaction.
 * The column names read and written must match createTableSql, which DatabaseHelper.onCreate runs.
 */
package app.download.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import app.model.DownloadTask;

public class TaskDao extends DaoBase {
    /**
     * The context is held softly, so it can be cleared under memory pressure; every operation then
     * silently does nothing until setContextRef supplies a new one.
     */
    private SoftReference<Context> contextRef;

    public TaskDao(SoftReference<Context> contextRef) {
        this.contextRef = contextRef;
    }

    public void update(DownloadTask task) {
        // Null tasks and negative ids are skipped before any database access.
        if (task == null || task.getId() < 0) {
            return;
        }
        List<DownloadTask> list = new ArrayList<>();
        list.add(task);
        updateAll(list);
    }

    public void insert(DownloadTask task) {
        if (task == null || task.getId() < 0) {
            return;
        }
        List<DownloadTask> list = new ArrayList<>();
        list.add(task);
        insertAll(list);
    }

    public void delete(DownloadTask task) {
        Context context = contextRef.get();
        if (context == null) {
            return;
        }
        assertNotMainThread();
        if (task == null || task.getId() < 0) {
            return;
        }
        int tid = task.getId();
        DatabaseHelper helper = DatabaseHelper.getInstance(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        // The id is passed as a string bind argument, e.g. id 7 becomes "7", matching the
        // text-typed tid column.
        db.delete("dtt", "tid = ?", new String[]{tid + ""});
        db.close();
    }


    public List<DownloadTask> queryAll() {
        ArrayList<DownloadTask> list = new ArrayList<>();
        Context context = contextRef.get();
        if (context == null) {
            return list;
        }
        assertNotMainThread();
        DatabaseHelper helper = DatabaseHelper.getInstance(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        // Null columns with a null selection return every column of every row.
        Cursor c = db.query("dtt", null, null, new String[]{}, null, null, null);
        while (c.moveToNext()) {
            list.add(readTask(c));
        }
        c.close();
        db.close();
        return list;
    }

    /**
     * The DaoBase lookups give -1 for a missing int column and null for a missing string column,
     * so a row still becomes a task. The argument order must follow DownloadTask's constructor.
     */
    private DownloadTask readTask(Cursor c) {
        return new DownloadTask(
                getIntColumn(c, "tid"),
                getStringColumn(c, "name"),
                getIntColumn(c, "currentSize"),
                getIntColumn(c, "totalSize"),
                getIntColumn(c, "duration"),
                getIntColumn(c, "state"),
                getIntColumn(c, "freeState"),
                getStringColumn(c, "path"));
    }

    public void updateAll(List<DownloadTask> tasks) {
        Context context = contextRef.get();
        if (context == null) {
            return;
        }
        assertNotMainThread();
        if (tasks != null && !tasks.isEmpty()) {
            DatabaseHelper helper = DatabaseHelper.getInstance(context);
            SQLiteDatabase db = helper.getWritableDatabase();
            // All rows commit together: setTransactionSuccessful must come before endTransaction,
            // otherwise endTransaction rolls the batch back.
            db.beginTransaction();
            ContentValues values = new ContentValues(4);
            for (DownloadTask task : tasks) {
                int tid = task.getId();
                values.put("name", task.getName());
                values.put("currentSize", task.getCurrentSize());
                values.put("totalSize", task.getTotalSize());
                values.put("duration", task.getDuration());
                values.put("state", task.getStatus());
                values.put("freeState", task.getFreeState());
                values.put("path", task.getPath());
                // Rows are matched by tid. A task with no stored row changes nothing, and no row
                // is added for it.
                db.update("dtt", values, "tid = ?", new String[]{tid + ""});
                // The same ContentValues is reused for every task and emptied after each row.
                values.clear();
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        }
    }

    public void insertAll(List<DownloadTask> tasks) {
        Context context = contextRef.get();
        if (context == null) {
            return;
        }
        assertNotMainThread();
        if (tasks != null && !tasks.isEmpty()) {
            DatabaseHelper helper = DatabaseHelper.getInstance(context);
            SQLiteDatabase db = helper.getWritableDatabase();
            db.beginTransaction();
            ContentValues values = new ContentValues(5);
            for (DownloadTask task : tasks) {
                // Unlike updateAll, inserts also write tid, which is the primary key.
                values.put("tid", task.getId());
                values.put("name", task.getName());
                values.put("currentSize", task.getCurrentSize());
                values.put("totalSize", task.getTotalSize());
                values.put("duration", task.getDuration());
                values.put("state", task.getStatus());
                values.put("freeState", task.getFreeState());
                values.put("path", task.getPath());
                // SQLiteDatabase.insert returns -1 rather than throwing when a row cannot be
                // added, for example a duplicate tid. The loop then carries on and the transaction
                // still commits.
                db.insert("dtt", null, values);
                values.clear();
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        }
    }

    /**
     * "if not exists" makes running this again harmless. The primary key allows one row per task
     * id.
     */
    String createTableSql() {
        return "create table if not exists dtt(tid text primary key, name text, currentSize int, totalSize int, duration int, state int, freeState int, path text)";
    }


    /**
     * The new reference is used by every later call on this DAO.
     */
    public void setContextRef(SoftReference<Context> contextRef) {
        this.contextRef = contextRef;
    }


}
