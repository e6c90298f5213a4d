/*
 * Each call returns a new AndroidSDKPropertiesManager typed as SDKPropertiesManager, built without
 * any registry lookups.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.manager.AndroidSDKPropertiesManager
import com.unity3d.ads.core.data.manager.SDKPropertiesManager

internal object SDKPropertiesManagerProvider : () -> SDKPropertiesManager {

    override fun invoke(): SDKPropertiesManager {
        return AndroidSDKPropertiesManager()
    }
}
