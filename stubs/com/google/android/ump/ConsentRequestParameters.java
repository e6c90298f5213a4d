// Stand-in for Google's User Messaging Platform SDK (com.google.android.ump:user-messaging-platform),
// which can't be had here: Maven Central doesn't serve it. Only what the project calls. The stand-in
// needs no parameters to decide (consent is never required), so the builder accepts and drops them.
package com.google.android.ump;

public class ConsentRequestParameters {

    private ConsentRequestParameters() {
    }

    public static class Builder {
        public Builder setTagForUnderAgeOfConsent(boolean tagForUnderAgeOfConsent) {
            return this;
        }

        public Builder setAdMobAppId(String adMobAppId) {
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
