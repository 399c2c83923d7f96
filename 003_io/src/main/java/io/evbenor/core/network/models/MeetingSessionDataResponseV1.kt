/*
 * Models a response envelope that carries session data under one key.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

/**
 * data has no default, so decoding fails if the key is absent.
 */
@Serializable
data class MeetingSessionDataResponseV1(val data: MeetingSessionDataWrapperV1)
