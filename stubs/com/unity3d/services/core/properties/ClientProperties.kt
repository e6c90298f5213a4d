// Stand-in for Unity Ads' ClientProperties: the member the first commit's copies call.
package com.unity3d.services.core.properties

import android.content.Context

/**
 * Unity Ads is never initialized in this app, so no application context is ever set.
 */
object ClientProperties {
    fun getApplicationContext(): Context = throw IllegalStateException("Unity Ads is not initialized")
}
