package com.welnedor.mediation.sdk.distribution;

/**
 * adApiUrl is computed once, on first use, from ConfigLoader.sourceUrl; later changes do not reach
 * it.
 */
public interface ApiConstants {
    /**
     * api url for ad
     */
    String adApiUrl = ConfigLoader.sourceUrl + "/v1.0/ad/";
}
