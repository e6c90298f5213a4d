package app.download.db;

import android.database.Cursor;
import android.os.Looper;

/**
 * Shared helpers for DAOs. Column lookups tolerate columns that are absent from the cursor.
 */
public abstract class DaoBase {

    /**
     * Every database operation calls this, so a call from the UI thread throws at once instead of
     * blocking the thread.
     */
    void assertNotMainThread() {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            throw new IllegalThreadStateException("the SQL should not run on the main thread");
        }
    }

    // Returns null when the column does not exist
    static String getStringColumn(Cursor cursor, String column) {
        int col = cursor.getColumnIndex(column);
        return col == -1 ? null : cursor.getString(col);
    }

    // Returns -1 when the column does not exist
    static int getIntColumn(Cursor cursor, String column) {
        int col = cursor.getColumnIndex(column);
        return col == -1 ? -1 : cursor.getInt(col);
    }
}
