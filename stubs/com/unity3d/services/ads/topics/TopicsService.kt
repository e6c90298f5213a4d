// Stand-in for Unity Ads' TopicsService: the constructor the first commit's copies call.
package com.unity3d.services.ads.topics

import android.content.Context
import com.unity3d.services.core.domain.ISDKDispatchers
import com.unity3d.services.core.webview.bridge.IEventSender

class TopicsService(val context: Context, val dispatchers: ISDKDispatchers, val eventSender: IEventSender)
