// Stand-in for Unity Ads' MeasurementsService: the constructor the first commit's copies call.
package com.unity3d.services.ads.measurements

import android.content.Context
import com.unity3d.services.core.domain.ISDKDispatchers
import com.unity3d.services.core.webview.bridge.IEventSender

class MeasurementsService(val context: Context, val dispatchers: ISDKDispatchers, val eventSender: IEventSender)
