/*
 * Serializable envelope that nests a meeting session under a single session key.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

@Serializable data class MeetingSessionDataWrapperV1(
  val session: MeetingSessionData
)
