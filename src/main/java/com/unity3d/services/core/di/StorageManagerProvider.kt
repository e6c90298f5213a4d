/*
 * Each call returns a new AndroidStorageManager; this StorageManager is the data.manager type, not
 * device.StorageManager.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.manager.AndroidStorageManager
import com.unity3d.ads.core.data.manager.StorageManager

internal object StorageManagerProvider : () -> StorageManager {

    override fun invoke(): StorageManager {
        return AndroidStorageManager()
    }
}
