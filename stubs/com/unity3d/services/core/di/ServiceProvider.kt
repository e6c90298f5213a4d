// Stand-in for Unity Ads' ServiceProvider: the provide functions the first commit's copies call.
package com.unity3d.services.core.di

import android.content.Context
import androidx.datastore.core.DataMigration
import androidx.datastore.core.DataStore
import androidx.datastore.core.DataStoreFactory
import androidx.datastore.core.Serializer
import com.unity3d.ads.core.data.datasource.UniversalRequestDataSource
import com.unity3d.ads.core.data.repository.AdRepository
import com.unity3d.ads.core.data.repository.CampaignStateRepository
import com.unity3d.ads.core.data.repository.DeviceInfoRepository
import com.unity3d.ads.core.data.repository.DiagnosticEventRepository
import com.unity3d.ads.core.data.repository.OperativeEventRepository
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.AndroidGetWebViewContainerUseCase
import com.unity3d.ads.core.domain.ExecuteAdViewerRequest
import com.unity3d.ads.core.domain.GetAdDataRefreshRequest
import com.unity3d.ads.core.domain.GetAdRequest
import com.unity3d.ads.core.domain.GetOpenGLRendererInfo
import com.unity3d.ads.core.domain.GetSharedDataTimestamps
import com.unity3d.ads.core.domain.GetUniversalRequestForPayLoad
import com.unity3d.ads.core.domain.GetWebViewBridgeUseCase
import com.unity3d.ads.core.domain.HandleAndroidInvocationsUseCase
import com.unity3d.ads.core.domain.HandleGatewayAdResponse
import com.unity3d.ads.core.domain.LegacyLoadUseCase
import com.unity3d.ads.core.domain.Load
import com.unity3d.ads.core.domain.SendDiagnosticEvent
import com.unity3d.ads.core.domain.events.DiagnosticEventObserver
import com.unity3d.ads.core.domain.events.GetDiagnosticEventBatchRequest
import com.unity3d.ads.core.domain.events.GetOperativeEventApi
import com.unity3d.ads.core.domain.events.OperativeEventObserver
import com.unity3d.ads.core.domain.work.BackgroundWorker
import com.unity3d.services.core.domain.ISDKDispatchers
import com.unity3d.services.core.network.core.HttpClient
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import unnamed.ByteStringStoreOuterClass.ByteStringStore

/**
 * Makes the SDK's services. Stores are files under the app's files/datastore; no earlier store
 * exists to migrate from, so migrations change nothing.
 */
object ServiceProvider {
    /**
     * This function and every provide function after it down to provideExecuteAdViewerRequest
     * ignore their arguments and return an empty object with no behaviour, unlike Unity Ads, whose
     * versions build working repositories and use cases from those arguments.
     */
    fun provideAdRepository(): AdRepository = object : AdRepository {}

    fun provideCampaignStateRepository(getSharedDataTimestamps: GetSharedDataTimestamps): CampaignStateRepository =
        object : CampaignStateRepository {}

    fun provideGetAdRequest(
        getUniversalRequestForPayLoad: GetUniversalRequestForPayLoad, sessionRepository: SessionRepository,
        deviceInfoRepository: DeviceInfoRepository, campaignStateRepository: CampaignStateRepository
    ): GetAdRequest = object : GetAdRequest {}

    fun provideGetAdDataRefreshRequest(
        getUniversalRequestForPayLoad: GetUniversalRequestForPayLoad, sessionRepository: SessionRepository,
        deviceInfoRepository: DeviceInfoRepository, campaignStateRepository: CampaignStateRepository
    ): GetAdDataRefreshRequest = object : GetAdDataRefreshRequest {}

    fun provideHandleGatewayAdResponse(
        adRepository: AdRepository, getWebViewContainerUseCase: AndroidGetWebViewContainerUseCase,
        getWebViewBridgeUseCase: GetWebViewBridgeUseCase, dispatchers: ISDKDispatchers,
        deviceInfoRepository: DeviceInfoRepository, handleAndroidInvocationsUseCase: HandleAndroidInvocationsUseCase,
        sessionRepository: SessionRepository, campaignStateRepository: CampaignStateRepository,
        executeAdViewerRequest: ExecuteAdViewerRequest, sendDiagnosticEvent: SendDiagnosticEvent,
        getOperativeEventApi: GetOperativeEventApi
    ): HandleGatewayAdResponse = object : HandleGatewayAdResponse {}

    fun provideLegacyLoadUseCase(
        dispatchers: ISDKDispatchers, load: Load, adRepository: AdRepository,
        sendDiagnosticEvent: SendDiagnosticEvent, sessionRepository: SessionRepository
    ): LegacyLoadUseCase = object : LegacyLoadUseCase {}

    fun provideOperativeEventObserver(
        getUniversalRequestForPayLoad: GetUniversalRequestForPayLoad, dispatchers: ISDKDispatchers,
        operativeEventRepository: OperativeEventRepository, universalRequestDataSource: UniversalRequestDataSource,
        backgroundWorker: BackgroundWorker
    ): OperativeEventObserver = object : OperativeEventObserver {}

    fun provideDiagnosticEventObserver(
        getUniversalRequestForPayLoad: GetUniversalRequestForPayLoad,
        getDiagnosticEventBatchRequest: GetDiagnosticEventBatchRequest, dispatchers: ISDKDispatchers,
        diagnosticEventRepository: DiagnosticEventRepository, universalRequestDataSource: UniversalRequestDataSource,
        backgroundWorker: BackgroundWorker
    ): DiagnosticEventObserver = object : DiagnosticEventObserver {}

    fun provideGetOpenGLRendererInfo(sessionRepository: SessionRepository): GetOpenGLRendererInfo =
        object : GetOpenGLRendererInfo {}

    fun provideExecuteAdViewerRequest(dispatchers: ISDKDispatchers, httpClient: HttpClient): ExecuteAdViewerRequest =
        object : ExecuteAdViewerRequest {}

    fun provideAuidDataMigration(context: Context): DataMigration<ByteStringStore> = NoMigration

    fun provideDefaultDataMigration(): DataMigration<ByteStringStore> = NoMigration

    fun provideFetchGLInfoDataMigration(getOpenGLRendererInfo: GetOpenGLRendererInfo): DataMigration<ByteStringStore> =
        NoMigration

    fun provideGatewayCacheDataStore(context: Context, dispatchers: ISDKDispatchers): DataStore<ByteStringStore> =
        dataStore(context, dispatchers, "gateway_cache.pb")

    fun provideUserConsentDataStore(context: Context, dispatchers: ISDKDispatchers): DataStore<ByteStringStore> =
        dataStore(context, dispatchers, "user_consent.pb")

    fun providePrivacyFsmDataStore(context: Context, dispatchers: ISDKDispatchers): DataStore<ByteStringStore> =
        dataStore(context, dispatchers, "privacy_fsm.pb")

    fun provideIdfiDataStore(
        context: Context, dispatchers: ISDKDispatchers,
        installInfoMigration: DataMigration<ByteStringStore>, defaultMigration: DataMigration<ByteStringStore>
    ): DataStore<ByteStringStore> =
        dataStore(context, dispatchers, "idfi.pb", listOf(installInfoMigration, defaultMigration))

    private fun dataStore(
        context: Context, dispatchers: ISDKDispatchers, name: String,
        migrations: List<DataMigration<ByteStringStore>> = emptyList()
    ): DataStore<ByteStringStore> = DataStoreFactory.create(
        ByteStringStoreSerializer, migrations = migrations, scope = CoroutineScope(dispatchers.io + SupervisorJob())
    ) { File(context.filesDir, "datastore/$name") }

    /** A store file holds the value's bytes as they are. */
    private object ByteStringStoreSerializer : Serializer<ByteStringStore> {
        override val defaultValue = ByteStringStore()
        override suspend fun readFrom(input: InputStream) = ByteStringStore(input.readBytes())
        override suspend fun writeTo(t: ByteStringStore, output: OutputStream) = output.write(t.data)
    }

    private object NoMigration : DataMigration<ByteStringStore> {
        override suspend fun shouldMigrate(currentData: ByteStringStore) = false
        override suspend fun migrate(currentData: ByteStringStore) = currentData
        override suspend fun cleanUp() {}
    }
}
