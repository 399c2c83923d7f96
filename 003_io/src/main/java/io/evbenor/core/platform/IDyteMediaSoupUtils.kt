/*
 * Declares the native media-session operations that the core calls with parsed socket payloads.
 * After init receives the controller container, router RTP capabilities arrive as a raw string.
 * Receive and produce transports are then built from a WebRtcCreateTransportModel plus ICE
 * servers, and consumers are opened, closed and resumed by model or id. connectTransport and
 * handleNewConsumer report completion through onDone rather than a return value, and getSelfTrack
 * returns untyped track objects.
 */
package io.evbenor.core.platform

import io.evbenor.core.controllers.IControllerContainer
import io.evbenor.core.network.models.IceServerData
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketConsumerClosedModel
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketConsumerModel
import io.evbenor.core.socket.events.payloadmodel.outbound.WebRtcCreateTransportModel

internal interface IDyteMediaSoupUtils {

    fun init(controllerContainer: IControllerContainer)

    fun loadRouterRtpCapabilities(routerRtpCapabilitiesString: String)

    fun createWebRtcTransportRecv(
        model: WebRtcCreateTransportModel,
        iceServers: List<IceServerData>
    )

    fun createWebRtcTransportProd(
        model: WebRtcCreateTransportModel,
        iceServers: List<IceServerData>
    )


    fun connectTransport(
        id: String,
        producing: Boolean,
        onDone: () -> Unit
    )


    fun handleNewConsumer(webSocketConsumerModel: WebSocketConsumerModel, onDone: () -> Unit)

    fun handleCloseConsumer(webSocketConsumerModel: WebSocketConsumerClosedModel)

    fun resumeConsumer(id: String)

    fun muteSelfAudio(): Boolean

    fun unmuteSelfAudio(): Boolean

    fun muteSelfVideo(): Boolean

    fun unmuteSelfVideo(): Boolean

    fun getSelfTrack(): Pair<Any?, Any?>

    fun leaveCall()

    fun switchCamera()

    fun onCameraStreamKilled()
}
