/*
 * Holds a meeting participant's session and device details as one flat serializable record.
 */
package io.evbenor.core.observability

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each SerialName is a dotted path, yet the class encodes flat: JSON gets literal keys such as
 * "meetingMetadata.deviceInfo.isMobile", not nested objects. No field has a default, so decoding
 * needs every key present; batteryLevel is carried as text.
 */
@Serializable
data class MeetingMetaData(
    @SerialName("meetingMetadata.peerId") val peerId: String,
    @SerialName("meetingMetadata.roomName") val roomName: String,
    @SerialName("meetingMetadata.organizationId") val organizationId: String,
    @SerialName("meetingMetadata.sdkVersion") val sdkVersion: String,
    @SerialName("meetingMetadata.deviceInfo.isMobile") val isMobile: Boolean,
    @SerialName("meetingMetadata.deviceInfo.deviceInfo") val deviceInfo: String,
    @SerialName("meetingMetadata.deviceInfo.deviceModel") val deviceModel: String,
    @SerialName("meetingMetadata.deviceInfo.deviceType") val deviceType: String,
    @SerialName("meetingMetadata.deviceInfo.sdkType") val sdkType: String,
    @SerialName("meetingMetadata.deviceInfo.batteryLevel") val batteryLevel: String,
    @SerialName("meetingMetadata.deviceInfo.osVersion") val osVersion: String,
)
