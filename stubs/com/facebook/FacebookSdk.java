// Stands in for the Facebook SDK's FacebookSdk (facebook-core); only isInitialized, which
// CurrentAccessTokenExpirationBroadcastReceiver calls.
package com.facebook;

/**
 * The Facebook SDK is never started in this app, so it is never initialized.
 */
public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static boolean isInitialized() {
        return false;
    }
}
