// Stand-in for Unity Ads' ISDKDispatchers: the dispatcher its stores run on.
package com.unity3d.services.core.domain

import kotlinx.coroutines.CoroutineDispatcher

interface ISDKDispatchers {
    val io: CoroutineDispatcher
}
