// Stand-ins for Unity Ads' event use cases: the types and constructors the first commit's copies name.
package com.unity3d.ads.core.domain.events

import com.unity3d.ads.core.data.repository.CampaignStateRepository
import com.unity3d.ads.core.data.repository.DeviceInfoRepository
import com.unity3d.ads.core.data.repository.OperativeEventRepository
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.GetSharedDataTimestamps
import com.unity3d.ads.gatewayclient.GatewayClient

interface OperativeEventObserver

interface DiagnosticEventObserver

class EventObservers(val operativeEventObserver: OperativeEventObserver, val diagnosticEventObserver: DiagnosticEventObserver)

class GetDiagnosticEventBatchRequest

class GetDiagnosticEventRequest(val getSharedDataTimestamps: GetSharedDataTimestamps)

class GetOperativeEventRequest(
    val deviceInfoRepository: DeviceInfoRepository,
    val sessionRepository: SessionRepository,
    val campaignStateRepository: CampaignStateRepository
)

class GetOperativeEventApi(val repository: OperativeEventRepository, val getOperativeEventRequest: GetOperativeEventRequest)

interface HandleGatewayEventResponse

class HandleGatewayAndroidEventResponse : HandleGatewayEventResponse

class UniversalRequestEventSender(val gatewayClient: GatewayClient, val handleGatewayEventResponse: HandleGatewayEventResponse)
