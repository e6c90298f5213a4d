package app.util;

import java.util.TreeMap;

/**
 * Signs the music API parameters. The real signature needs the service's secret, which is not in
 * this project, so this is the plainest form the callers can run with: it adds no signature and
 * leaves the parameters as they are. A server that checks the signature will refuse the request,
 * which the callers already handle as a failed request.
 */
public class RequestSigner {

    public static void sign(TreeMap<String, String> params) {
    }
}
