/*
 * Downloads a JSON feature list from a fixed CDN address and parses it.
 */
package io.evbenor.core.network

import io.evbenor.core.network.models.FeaturesData
import io.ktor.client.call.body
import io.ktor.client.request.get

@Deprecated(message = "Result not used")
internal class FeaturesApiService : BaseApiService() {
  /**
   * Uses the client inherited from BaseApiService and suspends until parsing finishes.
   */
  suspend fun getFeatures(): FeaturesData =
    this.client.get(
      "https://cdn.example/features.json",
    ).body<FeaturesData>()
}
