// Stands in for Mintegral's Response; only the fields that RewardRequest reads.
package com.mbridge.msdk.foundation.same.net;

import com.mbridge.msdk.foundation.same.net.response.NetworkResponse;

/**
 * A parsed result with the HTTP answer it came from.
 */
public class Response<T> {

    public final T result;
    public final NetworkResponse networkResponse;

    public Response(T result, NetworkResponse networkResponse) {
        this.result = result;
        this.networkResponse = networkResponse;
    }
}
