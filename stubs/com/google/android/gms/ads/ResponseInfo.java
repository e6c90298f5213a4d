// Stand-in for Google Mobile Ads (com.google.android.gms.ads): ResponseInfo, with the members the app's AdMob adapters call.
// Loads at once, shows a plain view or a plain full-screen activity marked "Ad".
package com.google.android.gms.ads;

/** What served an ad: no mediation adapter here. */
public class ResponseInfo {
    public String getMediationAdapterClassName() {
        return null;
    }
}
