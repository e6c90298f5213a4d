// Stands in for Mintegral's NetworkResponse; only the headers that RewardRequest reads.
package com.mbridge.msdk.foundation.same.net.response;

import com.mbridge.msdk.foundation.same.net.header.Header;

import java.util.List;

/**
 * The headers of an HTTP answer.
 */
public class NetworkResponse {

    public final List<Header> headers;

    public NetworkResponse(List<Header> headers) {
        this.headers = headers;
    }
}
