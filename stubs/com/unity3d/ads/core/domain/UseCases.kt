// Stand-ins for Unity Ads' use cases: the types and constructors the first commit's copies name.
package com.unity3d.ads.core.domain

import android.content.Context
import com.unity3d.ads.core.data.repository.DiagnosticEventRepository
import com.unity3d.ads.core.domain.events.GetDiagnosticEventRequest
import com.unity3d.ads.gatewayclient.GatewayClient

/**
 * Use-case types here have no members, and their constructors only store their arguments, unlike
 * Unity Ads' own use cases, which carry behaviour.
 */
interface GetSharedDataTimestamps

interface GetUniversalRequestForPayLoad

interface GetAdRequest

interface GetAdDataRefreshRequest

interface AndroidGetWebViewContainerUseCase

interface GetWebViewBridgeUseCase

interface HandleAndroidInvocationsUseCase

interface ExecuteAdViewerRequest

interface HandleGatewayAdResponse

interface Load

interface LegacyLoadUseCase

interface GetOpenGLRendererInfo

interface GetRequestPolicy

interface SendDiagnosticEvent

class AndroidSendDiagnosticEvent(
    val repository: DiagnosticEventRepository,
    val getDiagnosticEventRequest: GetDiagnosticEventRequest
) : SendDiagnosticEvent

interface HandleOpenUrl

class AndroidHandleOpenUrl(val context: Context) : HandleOpenUrl

class GetPrivacyUpdateRequest(val getUniversalRequestForPayLoad: GetUniversalRequestForPayLoad)

class SendPrivacyUpdateRequest(
    val getPrivacyUpdateRequest: GetPrivacyUpdateRequest,
    val getRequestPolicy: GetRequestPolicy,
    val gatewayClient: GatewayClient
)
