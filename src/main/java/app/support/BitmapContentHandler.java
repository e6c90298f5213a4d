/*
 * Decodes a URLConnection's stream into a Bitmap, wrapping it in WrappedInputStream unless it
 * already is one. An OutOfMemoryError triggers System.gc and another try, up to ten attempts in
 * all. The tenth failure is caught by the outer catch and null is returned, and the input stream
 * is closed in every case.
 */
package app.support;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.ContentHandler;
import java.net.URLConnection;

public final class BitmapContentHandler extends ContentHandler {
    public static final BitmapContentHandler INSTANCE = new BitmapContentHandler();

    @Override
    public final Object getContent(URLConnection connection) throws IOException {
        InputStream input = connection.getInputStream();
        Bitmap bitmap = null;
        try {
            int attempt = 1;
            while (true) {
                try {
                    if (input instanceof WrappedInputStream) {
                        // decodeStream also returns null for data it cannot decode.
                        return BitmapFactory.decodeStream(input);
                    } else {
                        return BitmapFactory.decodeStream(new WrappedInputStream(input));
                    }
                } catch (OutOfMemoryError e) {
                    if (attempt >= 10) {
                        throw e;
                    }
                    System.gc();
                    attempt++;
                }
            }
        } catch (OutOfMemoryError e) {
            // gives up after ten failed attempts and returns null
        } finally {
            input.close();
        }
        return bitmap;
    }
}
