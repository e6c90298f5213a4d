/*
 * A single callback that receives an AdAdapter through onReady.
 */
package com.welnedor.mediation.sdk.distribution;

public interface ReadyListener {

    void onReady(AdAdapter adapter);

}
