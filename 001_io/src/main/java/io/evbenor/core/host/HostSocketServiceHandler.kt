/*
 * Turns host moderation actions (kicking, muting and pinning peers) into encoded media.edge
 * messages sent over the SocketService under a fixed media event id. Kick and mute calls use
 * requestResponse, decode the reply with the matching response ADAPTER and report true only when
 * its status is exactly "success". Pinning and unpinning use send with no reply. Any exception
 * thrown along the way is logged through the logger controller and turned into false, so callers
 * never see it.
 */
package io.evbenor.core.host

import io.evbenor.core.observability.ILoggerController
import io.evbenor.core.socket.socketservice.SocketService
import io.evbenor.core.socket.socketservice.SocketServiceUtils
import io.evbenor.webrtc.MediaStreamTrackKind
import media.edge.GlobalPeerPinningRequest
import media.edge.HostMediaControlForAllPeerRequest
import media.edge.HostMediaControlForAllPeerResponse
import media.edge.HostMediaControlForPeerRequest
import media.edge.HostMediaControlForPeerResponse
import media.edge.KickAllPeersResponse
import media.edge.KickPeerRequest
import media.edge.KickPeerResponse

/**
 * Translates each `HostSocketHandler` call into the matching `media.edge.*`
 * request/response message sent over the socket service.
 */
class HostSocketServiceHandler(
    private val socketService: SocketService,
    private val loggerController: ILoggerController
) : HostSocketHandler {

    /**
     * Returns false both when no reply arrives (null raw) and when encoding, the request or
     * decoding throws. A status other than the literal "success", such as a different casing, also
     * counts as failure.
     */
    override suspend fun kickPeer(peerId: String): Boolean = try {
        val request = KickPeerRequest(participantId = peerId)
        val raw = socketService.requestResponse(
            SocketServiceUtils.MediaEvent.KICK_PEER.id,
            KickPeerRequest.ADAPTER.encode(request)
        )
        raw?.let { KickPeerResponse.ADAPTER.decode(it).status == "success" } ?: false
    } catch (e: Exception) {
        loggerController.traceError("HostSocketServiceHandler::kick_peer_failed::${e.message}")
        false
    }

    /**
     * Sends the event id with a null payload, because kicking everyone needs no parameters. The
     * reply is checked the same way as in kickPeer.
     */
    override suspend fun kickAll(): Boolean = try {
        val raw = socketService.requestResponse(
            SocketServiceUtils.MediaEvent.KICK_ALL.id,
            null
        )
        raw?.let { KickAllPeersResponse.ADAPTER.decode(it).status == "success" } ?: false
    } catch (e: Exception) {
        loggerController.traceError("HostSocketServiceHandler::kick_all_failed::${e.message}")
        false
    }

    /**
     * Both mute-all calls share hostControlForAll and differ only in the track kind they pass. The
     * allowUnmute argument does not reach the request.
     */
    override suspend fun muteAllAudio(allowUnmute: Boolean?): Boolean =
        hostControlForAll(MediaStreamTrackKind.Audio)

    override suspend fun muteAllVideo(): Boolean = hostControlForAll(MediaStreamTrackKind.Video)

    override suspend fun muteAudio(peerId: String): Boolean =
        hostControlForPeer(peerId, MediaStreamTrackKind.Audio)

    override suspend fun muteVideo(peerId: String): Boolean =
        hostControlForPeer(peerId, MediaStreamTrackKind.Video)

    /**
     * Pin and unpin share one path. Pin passes the peer id, and unpin relies on pinPeerInternal's
     * default value.
     */
    override suspend fun pinPeer(peerId: String): Boolean = pinPeerInternal(peerId)

    // An empty peer id clears the global pin.
    override suspend fun unpinPeer(): Boolean = pinPeerInternal()

    private suspend fun hostControlForAll(kind: MediaStreamTrackKind): Boolean = try {
        // Exactly one flag is set from the kind: Audio gives disableAudio=true,
        // disableVideo=false, and Video gives the reverse. The third constructor argument is
        // always false here.
        val disableAudio = kind == MediaStreamTrackKind.Audio
        val disableVideo = kind == MediaStreamTrackKind.Video
        val request = HostMediaControlForAllPeerRequest(
            disableAudio,
            disableVideo,
            false
        )
        val raw = socketService.requestResponse(
            SocketServiceUtils.MediaEvent.HOST_CONTROL_ALL_PEERS.id,
            HostMediaControlForAllPeerRequest.ADAPTER.encode(request)
        )
        raw?.let {
            HostMediaControlForAllPeerResponse.ADAPTER.decode(it).status == "success"
        } ?: false
    } catch (e: Exception) {
        loggerController.traceError("HostSocketServiceHandler::host_control_for_all_failed::${e.message}")
        false
    }

    private suspend fun hostControlForPeer(peerId: String, kind: MediaStreamTrackKind): Boolean =
        try {
            // Uses the same kind-to-flag mapping as hostControlForAll, with the target peer id
            // added as the request's first field.
            val disableAudio = kind == MediaStreamTrackKind.Audio
            val disableVideo = kind == MediaStreamTrackKind.Video
            val request = HostMediaControlForPeerRequest(
                peerId,
                disableAudio,
                disableVideo,
                false
            )
            val raw = socketService.requestResponse(
                SocketServiceUtils.MediaEvent.HOST_CONTROL_PEER.id,
                HostMediaControlForPeerRequest.ADAPTER.encode(request)
            )
            raw?.let {
                HostMediaControlForPeerResponse.ADAPTER.decode(it).status == "success"
            } ?: false
        } catch (e: Exception) {
            loggerController.traceError("HostSocketServiceHandler::host_control_for_peer_failed::${e.message}")
            false
        }

    /**
     * Because send expects no reply, true means only that send returned without throwing. It does
     * not confirm that the server applied the pin.
     */
    private suspend fun pinPeerInternal(peerId: String = ""): Boolean = try {
        val request = GlobalPeerPinningRequest(peerId = peerId)
        socketService.send(
            SocketServiceUtils.MediaEvent.GLOBAL_PIN_PEER.id,
            GlobalPeerPinningRequest.ADAPTER.encode(request)
        )
        true
    } catch (e: Exception) {
        loggerController.traceError("HostSocketServiceHandler::pin_peer_failed::${e.message}")
        false
    }
}
