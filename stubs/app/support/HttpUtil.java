// Stand-in for the Tapjoy SDK's HTTP helper (not served by any registry); called members only.
package app.support;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;

/** Helpers for HttpURLConnection. */
public final class HttpUtil {

    private HttpUtil() {
    }

    /** Sends the body as a JSON request body in the given charset. */
    public static void writeBody(HttpURLConnection connection, String body, Charset charset) throws IOException {
        byte[] bytes = body.getBytes(charset);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=" + charset.name());
        connection.setFixedLengthStreamingMode(bytes.length);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(bytes);
        }
    }
}
