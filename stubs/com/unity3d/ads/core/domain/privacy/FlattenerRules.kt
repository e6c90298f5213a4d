// Stand-ins for Unity Ads' privacy flattener rules: the types and constructors the first commit's copies name.
package com.unity3d.ads.core.domain.privacy

interface FlattenerRulesUseCase

class LegacyUserConsentFlattenerRulesUseCase : FlattenerRulesUseCase

class DeveloperConsentFlattenerRulesUseCase : FlattenerRulesUseCase
