/*
 * Serializable payload pairing meeting metadata and a service name with DyteLog entries.
 */
package io.evbenor.core.observability

import kotlinx.serialization.Serializable

@Serializable
data class PostDyteLogs(
    val meetingMetadata: MeetingMetaData,
    val logs: List<DyteLog>,
    val serviceName: String,
)
