// Stand-in for Google Mobile Ads (com.google.android.gms.ads): OnPaidEventListener, with the members the app's AdMob adapters call.
// Loads at once, shows a plain view or a plain full-screen activity marked "Ad".
package com.google.android.gms.ads;

/** Told the paid value of an impression. */
public interface OnPaidEventListener {
    void onPaidEvent(AdValue value);
}
