/*
 * Sends an ApiRequest as a JSON POST and gives the response stream to the request for parsing. The
 * URL is the request path resolved against the base URL. The body is the request's params written
 * as JSON and sent as UTF-8. Only 200, 201 and 409 are accepted, and any Throwable leaves send
 * unchecked through sneakyThrow.
 */
package app.support;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class HttpRequester {
    public final String userAgent;
    public final URL url;

    public HttpRequester(String userAgent, URL url) {
        this.userAgent = userAgent;
        this.url = url;
    }

    public final Object send(ApiRequest request) {
        try {
            // Relative resolution applies: a path with a leading slash replaces the base URL's
            // path, and a plain name replaces its last segment.
            HttpURLConnection connection = (HttpURLConnection) new URL(this.url, request.path()).openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("User-Agent", this.userAgent);
            // Entries are copied onto the connection in insertion order; here the map only ever
            // holds Accept.
            LinkedHashMap headers = new LinkedHashMap();
            headers.put("Accept", "application/json");
            for (Map.Entry header : (Set<Map.Entry>) headers.entrySet()) {
                connection.setRequestProperty((String) header.getKey(), header.getValue().toString());
            }

            LinkedHashMap params = request.params();
            StringWriter writer = new StringWriter();
            JsonWriter jsonWriter = new JsonWriter(writer);
            URI uri = null;

            try {
                jsonWriter.writeValue(params);
            } catch (IOException e) {
                Exceptions.propagate(e);
                throw null;
            }

            String body;
            try {
                jsonWriter.out.flush();
                body = writer.toString();
            } catch (IOException e) {
                Exceptions.propagate(e);
                throw null;
            }

            HttpUtil.writeBody(connection, body, Charset.forName("UTF-8"));
            connection.connect();
            int responseCode = connection.getResponseCode();
            // A 409 is accepted like a success, so its body is parsed too; any other code throws
            // with the status.
            if (responseCode != 200 && responseCode != 201 && responseCode != 409) {
                throw new IOException("Unexpected status code: " + connection.getResponseCode());
            }

            InputStream inputStream = connection.getInputStream();
            try {
                try {
                    // getURL gives the URL actually fetched, which differs from the request after
                    // a followed redirect. If it cannot become a URI, parseResponse receives null.
                    uri = connection.getURL().toURI();
                } catch (URISyntaxException e) {
                    // the response is parsed without a URI
                }
                return request.parseResponse(uri, inputStream);
            } finally {
                inputStream.close();
            }
        } catch (Throwable thrown) {
            // At this call the type parameter is inferred as unchecked, so the erased cast throws
            // the original Throwable as it is; the outer throw only satisfies the compiler.
            throw sneakyThrow(thrown);
        }
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
