// Stand-in for Facebook Audience Network (com.facebook.ads): Ad, with the members the app's Facebook adapters call.
// Loads at once, shows a plain view or a plain full-screen activity marked "Ad".
package com.facebook.ads;

/** A loaded ad. */
public interface Ad {
    void destroy();

    boolean isAdInvalidated();
}
