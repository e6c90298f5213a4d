// Stand-in for Mintegral's resource access-token store (not served by any registry); called members only.
package com.mbridge.msdk.videocommon.download;

import java.util.concurrent.ConcurrentHashMap;

/** Keeps the access tokens of resource URLs. */
public final class AccessTokenManager {

    private static final AccessTokenManager INSTANCE = new AccessTokenManager();

    private final ConcurrentHashMap<String, String> tokens = new ConcurrentHashMap<>();

    public static AccessTokenManager getInstance() {
        return INSTANCE;
    }

    /** Same as getInstance(). */
    public static AccessTokenManager a() {
        return INSTANCE;
    }

    /** Returns the URL's token, or null. */
    public String get(String url) {
        return url == null ? null : tokens.get(url);
    }

    /** Same as get(url). */
    public String b(String url) {
        return get(url);
    }
}
