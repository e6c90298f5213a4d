/*
 * Hands out one process-wide SQLiteOpenHelper for the download database. It is created lazily
 * behind double-checked locking, and on first creation of the database it builds the task table
 * from the SQL that TaskDao supplies.
 */
package app.download.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static volatile DatabaseHelper instance;

    private DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public static DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (DatabaseHelper.class) {
                if (instance == null) {
                    // The application context is stored rather than the caller's, so the shared
                    // helper never keeps a passed-in activity alive.
                    instance = new DatabaseHelper(context.getApplicationContext(), "lml", null, 1);
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The DAO is built with a null reference only to read its table SQL; createTableSql never
        // touches the context.
        db.execSQL(new TaskDao(null).createTableSql());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
