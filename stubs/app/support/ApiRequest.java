// Stand-in for the Tapjoy SDK's API request base (not served by any registry); called members only.
package app.support;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.LinkedHashMap;

/** One request to the SDK's API. */
public abstract class ApiRequest {

    /** The path relative to the API's base URL. */
    public abstract String path();

    /** The parameters sent as the JSON body. */
    public abstract LinkedHashMap params();

    /** Reads the response. */
    public abstract Object parseResponse(URI uri, InputStream input) throws IOException;
}
