// Stand-in for Unity Ads' GatewayClient: the type the first commit's copies name.
package com.unity3d.ads.gatewayclient

interface GatewayClient
