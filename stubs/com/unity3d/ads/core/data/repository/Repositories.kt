// Stand-ins for Unity Ads' repositories: the types and constructors the first commit's copies name.
package com.unity3d.ads.core.data.repository

import com.unity3d.ads.core.data.datasource.DeveloperConsentDataSource
import com.unity3d.ads.core.data.datasource.LegacyUserConsentDataSource

/**
 * Repository types here declare no members or behaviour, unlike Unity Ads' own.
 */
interface AdRepository

interface CampaignStateRepository

interface DeviceInfoRepository

interface SessionRepository

interface DiagnosticEventRepository

class AndroidDiagnosticEventRepository : DiagnosticEventRepository

class OperativeEventRepository

interface LegacyUserConsentRepository

class AndroidLegacyUserConsentRepository(val dataSource: LegacyUserConsentDataSource) : LegacyUserConsentRepository

interface DeveloperConsentRepository

class AndroidDeveloperConsentRepository(val dataSource: DeveloperConsentDataSource) : DeveloperConsentRepository
