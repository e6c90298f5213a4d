// Stand-ins for Unity Ads' StorageManager and SDKPropertiesManager: the types and constructors the first commit's copies name.
package com.unity3d.ads.core.data.manager

interface StorageManager

class AndroidStorageManager : StorageManager

interface SDKPropertiesManager

class AndroidSDKPropertiesManager : SDKPropertiesManager
