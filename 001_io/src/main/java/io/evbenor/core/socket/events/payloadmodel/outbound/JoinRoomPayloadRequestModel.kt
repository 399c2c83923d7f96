/*
 * Outbound join-room request that is built by setting its mutable properties; any property left
 * unset stays null.
 */
package io.evbenor.core.socket.events.payloadmodel.outbound

import io.evbenor.core.socket.events.payloadmodel.inbound.Device
import kotlinx.serialization.Serializable

@Serializable
class JoinRoomPayloadRequestModel {
    var device: Device? = null
    var displayName: String? = null
    var rtpCapabilities: RouterCapabilitiesModel? = null
}
