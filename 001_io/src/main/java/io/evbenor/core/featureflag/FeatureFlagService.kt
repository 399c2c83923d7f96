/*
 * initializeWithUserContext suspends while the user's identifier and attributes are applied. Flag
 * and config lookups answer without suspending.
 */
package io.evbenor.core.featureflag

/**
 * Feature flags for one user; unknown flags read as disabled with an empty value.
 */
interface FeatureFlagService {
    suspend fun initializeWithUserContext(identifier: String, userAttributes: Map<String, Any>)

    fun isFeatureEnabled(featureName: String): Boolean

    fun getConfigValue(configName: String): String
}
