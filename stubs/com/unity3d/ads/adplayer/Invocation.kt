// Stand-in for Unity Ads' Invocation and its event sets: the members the first commit's copies call.
package com.unity3d.ads.adplayer

/** A call from the ad's web page to the SDK, by the function it calls. */
class Invocation(val location: ExposedFunctionLocation)

/** The exposed functions that the first commit's copies name. */
enum class ExposedFunctionLocation { BROADCAST_EVENT, MARK_CAMPAIGN_STATE_SHOWN, UPDATE_CAMPAIGN_STATE }

/** Locations handled as requests; none of the named ones. */
val REQUEST_EVENTS: Set<ExposedFunctionLocation> = emptySet()

/** Locations handled while an ad shows; none of the named ones. */
val SHOW_EVENTS: Set<ExposedFunctionLocation> = emptySet()
