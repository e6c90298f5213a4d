// Stand-in for Unity Ads' JsonStorage: the type the first commit's copies name.
package com.unity3d.services.core.misc

interface JsonStorage
