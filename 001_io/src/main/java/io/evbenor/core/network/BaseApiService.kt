/*
 * Every subclass instance builds its own Ktor client wired to the companion's Json, so all
 * services decode the same way.
 */
package io.evbenor.core.network

import io.ktor.client.HttpClient
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

/**
 * One HTTP client per service, decoding JSON with the SDK's shared Json.
 */
open class BaseApiService {
  @JvmField
  protected val client = HttpClient {
    install(ContentNegotiation) {
      json(json)
    }
  }

  companion object {
    /**
     * Unknown keys are skipped and null fields left out, so server and SDK versions may differ.
     */
    val json = Json {
      ignoreUnknownKeys = true
      explicitNulls = false
      // encodeDefaults writes properties even when they still hold their default values.
      encodeDefaults = true
    }
  }
}
