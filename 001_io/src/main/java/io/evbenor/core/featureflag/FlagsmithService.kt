/*
 * Fetches feature flags for one user by posting that user's identifier and traits to a remote flag
 * service, then keeps the returned flags in an in-memory map that the lookup methods read.
 * initializeWithUserContext builds the body with createIdentifyPayload, sends it with the
 * environment key header and a per-request timeout, and passes a 200 response's JSON to
 * parseAndStoreFlags. Lookups made before initialization, or after it fails, return false and an
 * empty string. Flags are only added or overwritten by name and never removed, so a later
 * initialization merges into earlier results.
 */
package io.evbenor.core.featureflag

import io.evbenor.core.observability.ILoggerController
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.timeout
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

class FlagsmithService(
    private val loggerController: ILoggerController,
    private val environmentKey: String,
    private val httpClient: HttpClient,
    private var timeout: Long = 5000
) : FeatureFlagService {

    /**
     * Keyed by flag name; written only by parseAndStoreFlags and read by the two lookup methods,
     * and it is never cleared.
     */
    private val featureFlags = mutableMapOf<String, FeatureFlag>()

    companion object {
        private const val FLAGSMITH_URL_FLAGS = "https://edge.api.flagsmith.com/api/v1/flags/"
        private const val FLAGSMITH_URL_IDENTIFY = "https://edge.api.flagsmith.com/api/v1/identities/"

        private const val HEADER_ENVIRONMENT_KEY = "X-Environment-Key"

        private const val HTTP_STATUS_CODE_OK = 200

        private const val RESPONSE_KEY_FLAG_NAME = "name"
        private const val RESPONSE_KEY_FLAG_ENABLED = "enabled"
        private const val RESPONSE_KEY_FLAG_VALUE = "feature_state_value"
        private const val RESPONSE_KEY_FLAGS = "flags"

        private const val IDENTIFY_PAYLOAD_KEY_IDENTIFIER = "identifier"
        private const val IDENTIFY_PAYLOAD_KEY_TRAITS = "traits"
        private const val IDENTIFY_PAYLOAD_KEY_TRAIT_KEY = "trait_key"
        private const val IDENTIFY_PAYLOAD_KEY_TRAIT_VALUE = "trait_value"
    }

    override suspend fun initializeWithUserContext(
        identifier: String,
        userAttributes: Map<String, Any>
    ) {
        // Built outside the try, so a missing required attribute or a wrongly typed one throws out
        // of this method instead of being logged.
        val payload = createIdentifyPayload(identifier, userAttributes)
        try {
            val response = this.httpClient.post(FLAGSMITH_URL_IDENTIFY) {
                // The qualified reference reads this class's timeout field rather than a name from
                // the request builder's scope.
                timeout { requestTimeoutMillis = this@FlagsmithService.timeout }
                contentType(ContentType.Application.Json)
                header(HEADER_ENVIRONMENT_KEY, environmentKey)
                setBody(payload)
            }
            // Any other status is dropped without a log entry, and flags stored by earlier calls
            // stay as they were.
            if (response.status.value == HTTP_STATUS_CODE_OK){
                parseAndStoreFlags(featureFlags, response.body())
            }
            loggerController.traceLog("flagsmith::allFlags::$featureFlags")
        } catch (e: Exception) {
            loggerController.traceLog("feature flags failed ${e.message}")
        }
    }

    private fun parseAndStoreFlags(
        flagStore: MutableMap<String, FeatureFlag>,
        flagsmithJson: JsonElement
    ) {
        try {
            // A missing flags array, or a root that is not an object, throws here and is caught by
            // the outer catch, so nothing is stored.
            val flagsRaw = checkNotNull(flagsmithJson.jsonObject[RESPONSE_KEY_FLAGS]?.jsonArray) {
                "flags array must be present"
            }
            for (flagRaw in flagsRaw) {
                // The per-entry catch skips one malformed flag while the rest of the array is
                // still stored.
                try {
                    // The name sits in a nested feature object, not at the top level of the flag
                    // entry.
                    val flagName = checkNotNull(
                        flagRaw.jsonObject["feature"]?.jsonObject?.get(RESPONSE_KEY_FLAG_NAME)?.jsonPrimitive?.content
                    ) { "flag name must not be null" }

                    // Throws if the field is missing or is not a true or false literal, so that
                    // entry is skipped.
                    val flagEnabled = checkNotNull(
                        flagRaw.jsonObject[RESPONSE_KEY_FLAG_ENABLED]?.jsonPrimitive?.boolean
                    ) { "flag enable status must be present" }
                    // Optional: a JSON null or an absent field gives null, and a number such as 5
                    // becomes the string "5".
                    val flagValue = flagRaw.jsonObject[RESPONSE_KEY_FLAG_VALUE]?.jsonPrimitive?.contentOrNull

                    // If the response lists the same name twice, the later entry wins.
                    flagStore[flagName] = FeatureFlag(flagName, flagEnabled, flagValue)
                } catch (e: Exception) {
                    loggerController.traceError(
                        "FlagsmithRepository: failed to parse the flagsmith flag, ${e.message}"
                    )
                }
            }
        } catch (e: Exception) {
            loggerController.traceError(
                "FlagsmithRepository: failed to parse the flagsmithJson, ${e.message}"
            )
        }
    }

    override fun isFeatureEnabled(featureName: String): Boolean {
        // Unknown names and unparsed flags count as disabled.
        return featureFlags[featureName]?.enabled ?: false
    }

    override fun getConfigValue(configName: String): String {
        // A missing flag and a flag whose value is null both give the same empty string.
        return featureFlags[configName]?.value ?: ""
    }

    private data class FeatureFlag(
        val name: String,
        val enabled: Boolean,
        val value: String? = null
    )

    /**
     * Produces an identifier plus a traits array of eight key and value objects in a fixed order;
     * keys in userAttributes that are not listed here are ignored.
     */
    private fun createIdentifyPayload(
        identifier: String,
        userAttributes: Map<String, Any>
    ): JsonObject = buildJsonObject {
        put(IDENTIFY_PAYLOAD_KEY_IDENTIFIER, identifier)
        putJsonArray(IDENTIFY_PAYLOAD_KEY_TRAITS) {
            addJsonObject {
                put(IDENTIFY_PAYLOAD_KEY_TRAIT_KEY, "entity")
                // getValue throws NoSuchElementException when the key is absent, and the cast
                // throws when the value is not a String; entity, roomName, sdkVersion, osName and
                // osVersionName are required this way.
                put(IDENTIFY_PAYLOAD_KEY_TRAIT_VALUE, userAttributes.getValue("entity") as String)
            }
            // Optional: if it is absent, the trait is still sent, with a JSON null value.
            val clientId = userAttributes["clientId"] as String?
            addJsonObject {
                put(IDENTIFY_PAYLOAD_KEY_TRAIT_KEY, "clientId")
                put(IDENTIFY_PAYLOAD_KEY_TRAIT_VALUE, clientId)
            }
            addJsonObject {
                put(IDENTIFY_PAYLOAD_KEY_TRAIT_KEY, "roomName")
                put(IDENTIFY_PAYLOAD_KEY_TRAIT_VALUE, userAttributes.getValue("roomName") as String)
            }
            addJsonObject {
                put(IDENTIFY_PAYLOAD_KEY_TRAIT_KEY, "isAnonUser")
                put(
                    IDENTIFY_PAYLOAD_KEY_TRAIT_VALUE,
                    (userAttributes["isAnonUser"] ?: false) as Boolean
                )
            }
            addJsonObject {
                put(IDENTIFY_PAYLOAD_KEY_TRAIT_KEY, "sdkVersion")
                put(
                    IDENTIFY_PAYLOAD_KEY_TRAIT_VALUE,
                    userAttributes.getValue("sdkVersion") as String
                )
            }
            // Unlike isAnonUser, this trait defaults to true when it is absent.
            addJsonObject {
                put(IDENTIFY_PAYLOAD_KEY_TRAIT_KEY, "isMobile")
                put(
                    IDENTIFY_PAYLOAD_KEY_TRAIT_VALUE,
                    (userAttributes["isMobile"] ?: true) as Boolean
                )
            }
            addJsonObject {
                put(IDENTIFY_PAYLOAD_KEY_TRAIT_KEY, "osName")
                put(IDENTIFY_PAYLOAD_KEY_TRAIT_VALUE, userAttributes.getValue("osName") as String)
            }
            addJsonObject {
                put(IDENTIFY_PAYLOAD_KEY_TRAIT_KEY, "osVersionName")
                put(
                    IDENTIFY_PAYLOAD_KEY_TRAIT_VALUE,
                    userAttributes.getValue("osVersionName") as String
                )
            }
        }
    }
}
