/*
 * Takes the URI this activity was opened with and hands it to CustomTabMainActivity as an
 * ACTION_CUSTOM_TAB_REDIRECT intent started for result. If that activity returns RESULT_CANCELED,
 * the URI is sent as a local broadcast instead. This activity then stays until an ACTION_DESTROY
 * local broadcast finishes it. The receiver is kept in redirectReceiver so onDestroy can
 * unregister it.
 */
package com.facebook

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager

class CustomTabActivity : Activity() {
  private var redirectReceiver: BroadcastReceiver? = null
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    if (resultCode == RESULT_CANCELED) {
      val customTabRedirect = Intent(ACTION_CUSTOM_TAB_REDIRECT)
      customTabRedirect.putExtra(CustomTabMainActivity.EXTRA_URL, intent.dataString)
      LocalBroadcastManager.getInstance(this).sendBroadcast(customTabRedirect)
      val destroyBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
          finish()
        }
      }
      LocalBroadcastManager.getInstance(this)
          .registerReceiver(destroyBroadcastReceiver, IntentFilter(ACTION_DESTROY))
      redirectReceiver = destroyBroadcastReceiver
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    val intent = Intent(this, CustomTabMainActivity::class.java)
    intent.action = ACTION_CUSTOM_TAB_REDIRECT
    intent.putExtra(CustomTabMainActivity.EXTRA_URL, getIntent().dataString)
    // CLEAR_TOP with SINGLE_TOP reuses a running CustomTabMainActivity instance and clears
    // activities above it, rather than stacking a new one.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
    startActivityForResult(intent, 2)
  }

  override fun onDestroy() {
    if (redirectReceiver != null) {
      // This ends the registration made on cancellation; it is skipped when no cancellation
      // occurred.
      LocalBroadcastManager.getInstance(this).unregisterReceiver(redirectReceiver!!)
    }
    super.onDestroy()
  }

  companion object {
    @JvmField
    val ACTION_CUSTOM_TAB_REDIRECT = CustomTabActivity::class.java.simpleName + ".action_customTabRedirect"

    @JvmField
    val ACTION_DESTROY = (CustomTabActivity::class.java.simpleName + ".action_destroy")
  }
}
