/*
 * Serializable envelope pairing a success flag with a meeting session; decoding fails if either
 * key is missing.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

@Serializable data class MeetingSessionDataWrapper(
  val success: Boolean,
  val data: MeetingSessionData
)
