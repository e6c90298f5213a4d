// Stands in for the Facebook SDK's AccessTokenManager (facebook-core); only the members that
// CurrentAccessTokenExpirationBroadcastReceiver calls.
package com.facebook;

/**
 * Holds no access token, so an expiration tick has nothing to refresh.
 */
public final class AccessTokenManager {

    private static final AccessTokenManager INSTANCE = new AccessTokenManager();

    private AccessTokenManager() {
    }

    /** Refreshes the current token when it is near expiry; there is none. */
    public void tokenExpirationTick() {
    }

    /** The Kotlin companion of the real class, through which callers reach the instance. */
    public static final class Companion {

        private Companion() {
        }

        public static AccessTokenManager getInstance() {
            return INSTANCE;
        }
    }
}
