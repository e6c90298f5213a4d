// Stands in for the Facebook SDK's CustomTabMainActivity (facebook-common); only the members
// that CustomTabActivity uses.
package com.facebook;

import android.app.Activity;

/**
 * The screen that receives the Custom Tab's redirect URL; the stand-in has no page of its own.
 */
public class CustomTabMainActivity extends Activity {

    public static final String EXTRA_URL = CustomTabMainActivity.class.getSimpleName() + ".extra_url";
}
