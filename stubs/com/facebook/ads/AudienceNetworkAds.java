// Stand-in for Facebook Audience Network (com.facebook.ads): AudienceNetworkAds, with the members the app's Facebook adapters call.
// Loads at once, shows a plain view or a plain full-screen activity marked "Ad".
package com.facebook.ads;

import android.content.Context;

/** SDK set-up; the stand-in is ready at once. */
public class AudienceNetworkAds {
    private static boolean initialized;

    public static boolean isInitialized(Context context) {
        return initialized;
    }

    public static InitSettingsBuilder buildInitSettings(Context context) {
        return new InitSettingsBuilder();
    }

    /** Told when set-up ends. */
    public interface InitListener {
        void onInitialized(InitResult result);
    }

    /** The outcome of set-up. */
    public interface InitResult {
        boolean isSuccess();

        String getMessage();
    }

    /** Builds and starts set-up. */
    public static class InitSettingsBuilder {
        private InitListener listener;

        public InitSettingsBuilder withInitListener(InitListener listener) {
            this.listener = listener;
            return this;
        }

        public void initialize() {
            initialized = true;
            if (listener != null) {
                listener.onInitialized(new InitResult() {
                    @Override
                    public boolean isSuccess() {
                        return true;
                    }

                    @Override
                    public String getMessage() {
                        return "";
                    }
                });
            }
        }
    }
}
