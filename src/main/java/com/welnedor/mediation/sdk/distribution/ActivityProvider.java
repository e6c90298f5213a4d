/*
 * Supplies an Activity and a Context; ActivityApplication implements it.
 */
package com.welnedor.mediation.sdk.distribution;

import android.app.Activity;
import android.content.Context;

public interface ActivityProvider {

    Activity getActivity();

    Context getActivityContext();
}
