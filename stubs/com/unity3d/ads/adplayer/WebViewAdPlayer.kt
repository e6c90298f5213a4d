// Stand-in for Unity Ads' WebViewAdPlayer: the member the first commit's copies call.
package com.unity3d.ads.adplayer

/** The ad player, by the callback it keeps with Storage. */
class WebViewAdPlayer(val storageEventCallback: () -> Unit)
