// Stand-in for Unity Ads' HttpClient: the type the first commit's copies name.
package com.unity3d.services.core.network.core

interface HttpClient
