// Stand-in for Unity Ads' BackgroundWorker: the type the first commit's copies name.
package com.unity3d.ads.core.domain.work

interface BackgroundWorker
