/*
 * Carries out host moderation actions: removing one or all participants, forcing audio or video
 * off, and setting or clearing a global pin. Each action returns a Result, with a host-control
 * error code on failure. Kicks check the local kick permission, then remove from the media room
 * controller, and only after that succeeds notify the room socket handler. Mute requests are
 * encoded with the message ADAPTER and sent through the socket service as request-response calls;
 * pinning is a one-way send. Exceptions are logged and turned into false or Failure, so callers
 * never see them thrown.
 */
package io.evbenor.core.host

import io.evbenor.core.DyteError
import io.evbenor.core.HostControlErrorCodes
import io.evbenor.core.Result
import io.evbenor.core.controllers.IRoomNodeController
import io.evbenor.core.network.info.HostPermissions
import io.evbenor.core.observability.DyteLogger
import io.evbenor.core.room.RoomSocketHandler
import io.evbenor.core.socket.socketservice.ISockratesSocketService
import io.evbenor.core.socket.socketservice.SocketServiceUtils
import media.edge.GlobalPeerPinningRequest
import media.edge.HostMediaControlForAllPeerRequest
import media.edge.HostMediaControlForAllPeerResponse
import media.edge.HostMediaControlForPeerRequest
import media.edge.HostMediaControlForPeerResponse

/**
 * Reads selfHostPermissions only for the two kick methods; the mute and pin methods send their
 * requests without consulting it.
 */
class HostSocketServiceController(
  private val selfHostPermissions: HostPermissions,
  private val socketService: ISockratesSocketService,
  private val mediaRoomController: IRoomNodeController,
  private val roomSocketHandler: RoomSocketHandler

): IHostController {
  private val logger: DyteLogger = DyteLogger

  override suspend fun kickPeer(peerId: String): Result<Unit, DyteError> {
    logger.info("DyteParticipant::kickPeer::${peerId}")
    // A denied permission returns before any media room or socket call is made.
    if (!selfHostPermissions.canKickParticipant) {
      logger.error("HostController::kickPeer::self not permitted")
      return Result.Failure(
        DyteError(
          code = HostControlErrorCodes.Kick_Peer,
          message = "Unauthorized: User does not have permission to kick peers."
        )
      )
    }
    return try {
      // A false result here returns Failure from inside the try, so the room socket handler is
      // never told about a peer that is still in the media room.
      val kickedFromMediaRoom = mediaRoomController.kickPeer(peerId)

      if (!kickedFromMediaRoom) {
        logger.error("HostController::kickPeer::failed to kick peer ${peerId} from media room")
        return Result.Failure(
          DyteError(
            code = HostControlErrorCodes.Kick_Peer,
            message = "failed to kick peer ${peerId}"
          )
        )
      }

      // Reached only after the media room kick succeeded; if this call throws, the peer has
      // already left the media room but the catch still reports Failure.
      roomSocketHandler.kickPeer(peerId)

      Result.Success(Unit)
    } catch (e: Exception) {
      logger.error("DyteParticipant::kickPeer::failed", throwable = e)
      Result.Failure(
        DyteError(
          code = HostControlErrorCodes.Kick_Peer,
          message = "DyteParticipant::kick_peer_failed::${e.message}"
        )
      )
    }
  }

  override suspend fun kickAll(): Result<Unit, DyteError> {
    logger.info("DyteParticipants::kickAll")

    // Same order as kickPeer: the permission check, then the media room, then the room socket
    // handler.
    if (!selfHostPermissions.canKickParticipant) {
      logger.error("HostController::kickAll::self not permitted")
      return Result.Failure(
        DyteError(
          code = HostControlErrorCodes.Kick_All,
          message = "Unauthorized: User does not have permission to kick peers."
        )
      )
    }

    return try {
      val kickedFromMediaRoom = mediaRoomController.kickAll()

      if (!kickedFromMediaRoom) {
        logger.error("HostController::kickAll::failed to kick all from media room")
        return Result.Failure(
          DyteError(
            code = HostControlErrorCodes.Kick_All,
            message = "failed to kick all participants"
          )
        )
      }

      // Runs only when the media room reported success for the whole room.
      roomSocketHandler.kickAll()

      Result.Success(Unit)
    } catch (e: Exception) {
      logger.error("DyteParticipants::kickAll::failed", throwable = e)
      Result.Failure(
        DyteError(
          code = HostControlErrorCodes.Kick_All,
          message = "DyteParticipants::kick_all_failed:${e.message}"
        )
      )
    }
  }


  override suspend fun muteAllAudio(allowUnmute: Boolean?): Result<Unit, DyteError> {
    logger.info("DyteHost::muteAllAudio::")
    // Failures arrive as false with no message, so the DyteError carries only the Mute_All_Audio
    // code; the cause is only in the log.
    val res = hostControlForAll(io.evbenor.webrtc.MediaStreamTrackKind.Audio)
    return if(res) Result.Success(Unit)
    else Result.Failure(
      DyteError(
        code = HostControlErrorCodes.Mute_All_Audio,
      )
    )
  }

  override suspend fun muteAllVideo(): Result<Unit, DyteError> {
    logger.info("DyteHost::muteAllVideo::")
    val res = hostControlForAll(io.evbenor.webrtc.MediaStreamTrackKind.Video)
    return if (res) Result.Success(Unit)
    else Result.Failure(
      DyteError(
        code = HostControlErrorCodes.Mute_All_Video,
      )
    )
  }

  override suspend fun muteAudio(peerId: String): Result<Unit, DyteError> {
    logger.info("DyteHost::muteAudio::${peerId}")
    // Delegates to the per-peer request, which targets only peerId rather than every participant.
    val res = hostControlForPeer(peerId, io.evbenor.webrtc.MediaStreamTrackKind.Audio)
    return if (res) Result.Success(Unit)
    else Result.Failure(
      DyteError(
        code = HostControlErrorCodes.Mute_Audio,
      )
    )
  }

  override suspend fun muteVideo(peerId: String): Result<Unit, DyteError> {
    logger.info("DyteHost::muteVideo::${peerId}")
    val res = hostControlForPeer(peerId, io.evbenor.webrtc.MediaStreamTrackKind.Video)
    return if (res) Result.Success(Unit)
    else Result.Failure(
      DyteError(
        code = HostControlErrorCodes.Mute_Video,
      )
    )
  }

  override suspend fun pinPeer(peerId: String): Result<Unit, DyteError> {
    logger.info("DyteHost::pinPeer::${peerId}")
    val res =  pinPeerInternal(peerId)
    return if (res) Result.Success(Unit)
    else Result.Failure(
      DyteError(
        code = HostControlErrorCodes.Pin_Peer,
      )
    )
  }

  override suspend fun unpinPeer(): Result<Unit, DyteError> {
    logger.info("DyteHost::unpinPeer::")
    // Calls with the default empty peer id, which sends a pin request that clears the current pin.
    val res =  pinPeerInternal()
    return if (res) Result.Success(Unit)
    else Result.Failure(
      DyteError(
        code = HostControlErrorCodes.Unpin_Peer,
      )
    )
  }

  private suspend fun hostControlForAll(kind: io.evbenor.webrtc.MediaStreamTrackKind): Boolean {
    logger.info("DyteHost::hostControlForAll::kind::${kind.name}")
    try {
      // Exactly one of audio or video is true: for Audio the flags are audio=true, video=false.
      // screenShare is always false.
      val hmcap = HostMediaControlForAllPeerRequest(
        audio = kind == io.evbenor.webrtc.MediaStreamTrackKind.Audio,
        video = kind == io.evbenor.webrtc.MediaStreamTrackKind.Video,
        screenShare = false
      )
      val res = socketService.requestResponse(
        SocketServiceUtils.MediaEvent.HOST_CONTROL_ALL_PEERS.id,
        HostMediaControlForAllPeerRequest.ADAPTER.encode(hmcap)
      )
      // A null reply gives false without decoding. Otherwise the status must equal "success"
      // exactly, so any other value, such as "error", gives false.
      return res != null && HostMediaControlForAllPeerResponse.ADAPTER.decode(res).status == "success"
    } catch (e: Exception) {
      // Exceptions from encoding, the socket call or decoding all end here and give false.
      logger.error("HostSocketService::host_control_for_all_failed::", e)
      return false
    }
  }

  private suspend fun hostControlForPeer(peerId: String, kind: io.evbenor.webrtc.MediaStreamTrackKind): Boolean {
    logger.info("DyteHost::hostControlForPeer::kind::${kind.name}::${peerId}")
    try {
      // Same flag rule as the all-peers request, plus the target peerId.
      val hmcp = HostMediaControlForPeerRequest(
        peerId = peerId,
        audio = kind == io.evbenor.webrtc.MediaStreamTrackKind.Audio,
        video = kind == io.evbenor.webrtc.MediaStreamTrackKind.Video,
        screenShare = false
      )
      val res = socketService.requestResponse(
        SocketServiceUtils.MediaEvent.HOST_CONTROL_PEER.id,
        HostMediaControlForPeerRequest.ADAPTER.encode(hmcp)
      )
      // Same reply check as hostControlForAll, using the per-peer response type.
      return res != null && HostMediaControlForPeerResponse.ADAPTER.decode(res).status == "success"
    } catch (e: Exception) {
      logger.error("HostSocketService::host_control_for_peer_failed::", e)
      return false
    }
  }

  // An empty peer id clears the global pin.
  private suspend fun pinPeerInternal(peerId: String = ""): Boolean {
    try {
      val payload = GlobalPeerPinningRequest(
        peerId = peerId
      )
      // send returns no reply, so success means only that the message went out without throwing;
      // the server never confirms the pin.
      socketService.send(SocketServiceUtils.MediaEvent.GLOBAL_PIN_PEER.id, GlobalPeerPinningRequest.ADAPTER.encode(payload))
      return true
    } catch (e: Exception) {
      // Only an exception from encoding or sending makes pinPeer or unpinPeer report Failure.
      logger.error("HostSocketService::pin_peer_failed::", e)
      return false
    }
  }

}
