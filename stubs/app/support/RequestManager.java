// Stand-in for the Tapjoy SDK's request manager (not served by any registry); called members only.
package app.support;

import android.content.Context;

import app.ads.control.RequestCallback;

import java.util.Map;

/** Sends the SDK's named requests; the stand-in sends none. */
public class RequestManager {

    /** Returns true if the request was sent; the SDK's requests are not part of this build. */
    public boolean request(Context context, String requestName, Map<String, ?> params, RequestCallback callback) {
        return false;
    }
}
