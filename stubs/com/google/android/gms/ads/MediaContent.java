// Stand-in for Google Mobile Ads (com.google.android.gms.ads): MediaContent, with the members the app's AdMob adapters call.
// Loads at once, shows a plain view or a plain full-screen activity marked "Ad".
package com.google.android.gms.ads;

/** The media of a native ad: none here. */
public interface MediaContent {
}
