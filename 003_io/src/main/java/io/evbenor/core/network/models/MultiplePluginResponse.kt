/*
 * Serializable envelope that wraps a MultiplePluginResponsePlugins value under its data key.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

@Serializable data class MultiplePluginResponse(
  val data: MultiplePluginResponsePlugins
)
