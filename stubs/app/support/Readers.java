// Stand-in for the Tapjoy SDK's shared JSON value readers (not served by any registry); called members only.
package app.support;

import android.graphics.Rect;

/** Shared value readers. */
public final class Readers {

    /** Reads a rectangle given as an array of left, top, right and bottom. */
    public static final ValueReader RECT = reader -> {
        JsonStreamReader stream = (JsonStreamReader) reader;
        stream.expect(1);
        Rect rect = new Rect(reader.nextInt(), reader.nextInt(), reader.nextInt(), reader.nextInt());
        while (reader.hasNext()) {
            reader.skipValue();
        }
        stream.expect(2);
        return rect;
    };

    private Readers() {
    }
}
