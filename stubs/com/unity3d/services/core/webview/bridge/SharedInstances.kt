// Stand-in for Unity Ads' SharedInstances and IEventSender: the member the first commit's copies call.
package com.unity3d.services.core.webview.bridge

/** Sends events to the SDK's web view. */
interface IEventSender

object SharedInstances {
    val webViewEventSender: IEventSender = object : IEventSender {}
}
