// Stand-in for the Tapjoy SDK's storage-directory helper (not served by any registry); called members only.
package app.support;

import android.content.Context;

import java.io.File;

/** Where the SDK keeps its files. */
public final class StorageDirs {

    private StorageDirs() {
    }

    /** Returns the SDK's data directory under the app's files directory. */
    public static File getDataDir(Context context) {
        return new File(context.getFilesDir(), "tapjoy");
    }
}
