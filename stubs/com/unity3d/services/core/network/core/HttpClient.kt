// Stand-in for Unity Ads' HttpClient: the type the first commit's copies name.
package com.unity3d.services.core.network.core

interface HttpClient

/** A client over a Cronet engine. */
class CronetClient(val engine: org.chromium.net.CronetEngine, val dispatchers: com.unity3d.services.core.domain.ISDKDispatchers) : HttpClient

/** A client over OkHttp. */
class OkHttp3Client(val dispatchers: com.unity3d.services.core.domain.ISDKDispatchers, val client: okhttp3.OkHttpClient) : HttpClient
