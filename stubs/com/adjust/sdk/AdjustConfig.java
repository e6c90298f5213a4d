// Stand-in for the Adjust attribution SDK 4.x (com.adjust.sdk:adjust-android), which can't be had
// here: Maven Central doesn't serve it. Only what the project calls. See Adjust for how the
// stand-in behaves.
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {
    public static final String ENVIRONMENT_PRODUCTION = "production";

    private final Context context;
    private final String appToken;
    private final String environment;

    public AdjustConfig(Context context, String appToken, String environment) {
        this.context = context;
        this.appToken = appToken;
        this.environment = environment;
    }

    String getAppToken() {
        return appToken;
    }

    String getEnvironment() {
        return environment;
    }
}
