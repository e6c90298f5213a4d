// Stand-in for Google's User Messaging Platform SDK (com.google.android.ump:user-messaging-platform),
// which can't be had here: Maven Central doesn't serve it. Only what the project calls. Only the
// dismissal listener: the stand-in has no form to show.
package com.google.android.ump;

public interface ConsentForm {

    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
