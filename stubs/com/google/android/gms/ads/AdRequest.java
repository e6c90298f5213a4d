// Stand-in for Google Mobile Ads (com.google.android.gms.ads): AdRequest, with the members the app's AdMob adapters call.
// Loads at once, shows a plain view or a plain full-screen activity marked "Ad".
package com.google.android.gms.ads;

/** One ad request; it carries nothing here. */
public class AdRequest {
    AdRequest() {
    }

    /** Builds a request. */
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
