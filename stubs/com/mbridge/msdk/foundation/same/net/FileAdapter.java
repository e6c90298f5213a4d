// Stands in for Mintegral's FileAdapter, the base of its request listeners; only the members that
// RewardRequest uses.
package com.mbridge.msdk.foundation.same.net;

import com.mbridge.msdk.foundation.same.net.error.RequestError;

/**
 * Receives a request's start, result or error, and keeps how long the request took.
 */
public abstract class FileAdapter<T> {

    private long startTime;
    private long requestTime;
    private int savedCount;

    /** Called before the request is sent; starts the clock. */
    public void onPreExecute() {
        startTime = System.currentTimeMillis();
    }

    public void onSuccess(Response<T> response) {
    }

    public abstract void onError(RequestError error);

    /** Keeps the time from onPreExecute to the given moment. */
    public void calcRequestTime(long now) {
        requestTime = now - startTime;
    }

    /** Keeps how many items the timed request brought. */
    public void saveRequestTime(int count) {
        savedCount = count;
    }

    public long getRequestTime() {
        return requestTime;
    }

    public int getSavedCount() {
        return savedCount;
    }
}
