/*
 * Declares the media operations that a platform implementation of IDyteSFUUtils supplies: loading
 * router RTP capabilities, creating receive and produce transports with a list of ICE servers,
 * connecting camera and audio transports, and opening, resuming and closing consumers announced
 * over the web socket.
 */
package io.evbenor.core.platform

import io.evbenor.core.controllers.IControllerContainer
import io.evbenor.core.network.models.IceServerData
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketConsumerClosedModel
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketConsumerModel
import io.evbenor.core.socket.events.payloadmodel.outbound.RouterCapabilitiesModel
import io.evbenor.core.socket.events.payloadmodel.outbound.WebRtcCreateTransportModel
import io.evbenor.webrtc.VideoStreamTrack

interface IDyteMediaSoupUtils: IDyteSFUUtils {
    /**
     * Takes the controller container the implementation works through, so it presumably precedes
     * the other calls.
     */
    fun init(controllerContainer: IControllerContainer)

    suspend fun loadRouterRtpCapabilities(routerRtpCapabilities: RouterCapabilitiesModel)

    suspend fun createWebRtcTransportRecv(model: WebRtcCreateTransportModel, iceServers: List<IceServerData>)

    suspend fun createWebRtcTransportProd(model: WebRtcCreateTransportModel, iceServers: List<IceServerData>)

    suspend fun connectCameraTransport()

    suspend fun connectAudioTransport(id: String)

    /**
     * Not suspending; completion is signalled through onDone rather than by returning.
     */
    fun handleNewConsumer(webSocketConsumerModel: WebSocketConsumerModel, onDone: () -> Unit)

    fun handleCloseConsumer(webSocketConsumerModel: WebSocketConsumerClosedModel)

    fun resumeConsumer(id: String)

    /**
     * The first element is typed Any?, so callers must cast it themselves.
     */
    fun getSelfTrack(): Pair<Any?, VideoStreamTrack?>

    fun onCameraStreamKilled()

    fun handlePreReconnection()
}
