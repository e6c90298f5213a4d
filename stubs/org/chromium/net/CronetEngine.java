// Stand-in for Chromium's Cronet (org.chromium.net), which no registry here serves: the engine builder
// that Unity Ads' copies call. It keeps the settings it is given; the engine sends nothing.
package org.chromium.net;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** An engine with the settings it was built with. */
public class CronetEngine {
    public final String storagePath;
    public final int cacheMode;
    public final long cacheSize;
    public final boolean quic;
    public final List<String> quicHints;

    CronetEngine(Builder builder) {
        storagePath = builder.storagePath;
        cacheMode = builder.cacheMode;
        cacheSize = builder.cacheSize;
        quic = builder.quic;
        quicHints = builder.quicHints;
    }

    /** Builds an engine. */
    public static class Builder {
        public static final int HTTP_CACHE_DISK = 3;

        private String storagePath;
        private int cacheMode;
        private long cacheSize;
        private boolean quic;
        private final List<String> quicHints = new ArrayList<>();

        public Builder(Context context) {
        }

        public Builder setStoragePath(String path) {
            storagePath = path;
            return this;
        }

        public Builder enableHttpCache(int mode, long maxSize) {
            cacheMode = mode;
            cacheSize = maxSize;
            return this;
        }

        public Builder enableQuic(boolean enabled) {
            quic = enabled;
            return this;
        }

        public Builder addQuicHint(String host, int port, int alternatePort) {
            quicHints.add(host + ":" + port + ":" + alternatePort);
            return this;
        }

        public CronetEngine build() {
            return new CronetEngine(this);
        }
    }
}
