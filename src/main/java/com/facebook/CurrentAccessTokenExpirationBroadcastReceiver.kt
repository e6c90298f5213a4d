package com.facebook

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * BroadcastReceiver that listens for the current access token changed action and, once the SDK
 * is initialized, runs the access token expiration tick.
 */
class CurrentAccessTokenExpirationBroadcastReceiver : BroadcastReceiver() {
  override fun onReceive(context: Context, intent: Intent) {
    val intentAction = intent.action
    // The tick is skipped if the SDK has not been initialized yet.
    if ("com.facebook.sdk.ACTION_CURRENT_ACCESS_TOKEN_CHANGED" == intentAction) {
      if (FacebookSdk.isInitialized()) {
        AccessTokenManager.Companion.getInstance().tokenExpirationTick()
      }
    }
  }
}
