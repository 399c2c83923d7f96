/*
 * Two participant shapes, chosen by ApiClient's isV2; in UserData only picture may be absent, and
 * every other field must be present.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

/**
 * The v2 participant answer: the participant and its preset together.
 */
@Serializable
data class UserDataWrapper(val data: ParticipantDataWrapper)

/**
 * The v1 participant answer; its preset comes from a separate call.
 */
@Serializable
data class UserDataWrapperV1(val user: UserData)

@Serializable
data class UserData(
    val id: String,
    val name: String,
    val picture: String? = null,
    val clientSpecificId: String,
    val organizationId: String,
)
