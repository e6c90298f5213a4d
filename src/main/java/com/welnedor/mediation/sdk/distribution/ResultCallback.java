/*
 * Reports an outcome: onSuccess with no data, or onFailure with an error message.
 */
package com.welnedor.mediation.sdk.distribution;

public interface ResultCallback {

    void onSuccess();

    void onFailure(String errMsg);

}
