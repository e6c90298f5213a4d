// Stand-in for Unity Ads' StorageManager: the storage types the first commit's copies name.
package com.unity3d.services.core.device

class StorageManager {
    enum class StorageType { PUBLIC, PRIVATE }
}
