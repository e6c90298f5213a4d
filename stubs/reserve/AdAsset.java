// Stand-in for the maker's house-ad SDK (package "reserve"): AdAsset, as called by ReserveNative*.
package reserve;

import android.content.Context;
import android.net.Uri;

/** Ad assets of a house ad. */
public class AdAsset {
    /** One image asset. */
    public static class Image {
        private final Uri uri;

        public Image(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri(Context context) {
            return uri;
        }
    }
}
