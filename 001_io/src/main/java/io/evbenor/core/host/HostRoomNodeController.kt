/*
 * Sends host moderation commands (remove one peer or all peers, mute audio or video for everyone
 * or one peer, pin and unpin) over the room-node socket and turns each reply into a Unit result.
 * Each method builds a JSON payload, or passes none, and calls sendPacket with an outbound event
 * type. It then maps the reply through evaluate, which drops the reply text and swaps any failure
 * for an operation-specific error. Only the two kick methods go on to update the local
 * RoomSocketHandler, and only after the socket call has succeeded. Only those two catch
 * exceptions.
 */
package io.evbenor.core.host

import io.evbenor.core.DyteError
import io.evbenor.core.HostControlErrorCodes
import io.evbenor.core.Result
import io.evbenor.core.network.info.HostPermissions
import io.evbenor.core.observability.DyteLogger
import io.evbenor.core.room.RoomSocketHandler
import io.evbenor.core.socket.IRoomNodeSocketService
import io.evbenor.core.socket.events.OutboundMeetingEventType
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * selfHostPermissions is read only by kickAll; every other operation sends its packet without
 * consulting it.
 */
internal class HostRoomNodeController (private val selfHostPermissions: HostPermissions,
                                       private val socketController: IRoomNodeSocketService,private val roomSocketHandler: RoomSocketHandler): IHostController {

    override suspend fun kickPeer(peerId: String): Result<Unit, DyteError> {
        DyteLogger.info("DyteParticipant::kickPeer::$peerId")
        try {
            val kickPeerPayload = buildJsonObject {
                put("id", peerId)
            }
            // The reply string from sendPacket is never inspected; only whether it is a Success or
            // a Failure affects the outcome.
            val result = socketController.sendPacket(
                OutboundMeetingEventType.KICK_PEER,
                kickPeerPayload
            )

            // The returned failure carries only the Kick_Peer code; the socket's own error details
            // are not passed on.
            val roomNodeKickPeerResult = evaluate(result, DyteError(HostControlErrorCodes.Kick_Peer))
            if(roomNodeKickPeerResult is Result.Failure) {
                return roomNodeKickPeerResult
            }

            // The local kick runs only after the server accepted the packet, so a rejected kick
            // leaves local room state unchanged.
            roomSocketHandler.kickPeer(peerId)

            return Result.Success(Unit)
        } catch (e: Exception){
            // Exceptions from building the payload, sending it or the local kick all end up here.
            // They are reported under Kick_Peer with the exception message appended.
            DyteLogger.error("DyteParticipant::kickPeer::failed", e)
            return Result.Failure(
                DyteError(
                    HostControlErrorCodes.Kick_Peer,
                    "DyteParticipant::kick_peer_failed::${e.message}"
                )
            )
        }
    }

    override suspend fun kickAll(): Result<Unit, DyteError> {
        DyteLogger.info("DyteParticipants::kickAll")
        // The permission check comes before any packet is built, so a caller without kick rights
        // gets a failure and nothing is sent.
        if(!selfHostPermissions.canKickParticipant) {
            DyteLogger.error("HostController::kickAll::self not permitted")
            return Result.Failure(
                DyteError(HostControlErrorCodes.Kick_All,
                    "Unauthorized: User does not have permission to kick peers.")
            )
        }
        try {

            // KICK_ALL carries no payload, hence the null body.
            val result = socketController.sendPacket(
                OutboundMeetingEventType.KICK_ALL,
                null
            )

            val roomNodeKickAllResult = evaluate(result, DyteError(HostControlErrorCodes.Kick_All))
            if(roomNodeKickAllResult is Result.Failure) {
                return roomNodeKickAllResult
            }

            // As in kickPeer, local state is cleared only once the socket call has succeeded.
            roomSocketHandler.kickAll()

            return Result.Success(Unit)
        } catch (e: Exception) {
            DyteLogger.error("DyteParticipant::kickAll::failed", e)
            return Result.Failure(
                DyteError(
                    HostControlErrorCodes.Kick_All,
                    "DyteParticipants::kick_all_failed:${e.message}"
                )
            )
        }
    }

    override suspend fun muteAllAudio(allowUnmute: Boolean?): Result<Unit, DyteError> {
        DyteLogger.info("DyteHost::muteAllAudio::")

        // allowUnmute is nullable; when it is null, the key "allowUnMute" is sent with a JSON null
        // value.
        val payload = JsonObject(mapOf(
            "allowUnMute" to JsonPrimitive(allowUnmute)
        ))

        // Unlike the kick methods, there is no try/catch here or in the other mute and pin
        // methods, so an exception from sendPacket reaches the caller.
        val result = socketController.sendPacket(
            OutboundMeetingEventType.MUTE_ALL_AUDIO,
            payload
        )

        return evaluate(result, DyteError(HostControlErrorCodes.Mute_All_Audio))
    }

    override suspend fun muteAllVideo(): Result<Unit, DyteError> {
        DyteLogger.info("DyteHost::muteAllVideo::")

        val result = socketController.sendPacket(
            OutboundMeetingEventType.MUTE_ALL_VIDEO,
            null
        )

        return evaluate(result, DyteError(HostControlErrorCodes.Mute_All_Video))
    }

    override suspend fun muteAudio(peerId: String): Result<Unit, DyteError> {
        DyteLogger.info("DyteHost::muteAudio::$peerId")

        val payload = JsonObject(mapOf(
            "id" to JsonPrimitive(peerId)
        ))

        val result = socketController.sendPacket(
            OutboundMeetingEventType.MUTE_PEER_AUDIO,
            payload
        )

        return evaluate(result, DyteError(HostControlErrorCodes.Mute_Audio))
    }

    override suspend fun muteVideo(peerId: String): Result<Unit, DyteError> {
        DyteLogger.info("DyteHost::muteVideo::$peerId")

        val payload = JsonObject(mapOf(
            "id" to JsonPrimitive(peerId)
        ))

        val result = socketController.sendPacket(
            OutboundMeetingEventType.MUTE_PEER_VIDEO,
            payload
        )

        return evaluate(result, DyteError(HostControlErrorCodes.Mute_Video))
    }

    override suspend fun pinPeer(peerId: String): Result<Unit, DyteError> {
        DyteLogger.info("DyteHost::pinPeer::$peerId")

        val payload = JsonObject(mapOf(
            "id" to JsonPrimitive(peerId)
        ))

        val result = socketController.sendPacket(
            OutboundMeetingEventType.PIN_PARTICIPANT,
            payload
        )

        return evaluate(result, DyteError(HostControlErrorCodes.Pin_Peer))
    }

    override suspend fun unpinPeer(): Result<Unit, DyteError> {
        DyteLogger.info("DyteHost::unpinPeer::")

        // Unpinning reuses the PIN_PARTICIPANT event with "id" set to JSON null; apart from that,
        // only its error code differs from pinPeer.
        val payload = JsonObject(mapOf(
            "id" to JsonPrimitive(null as String?)
        ))

        val result = socketController.sendPacket(
            OutboundMeetingEventType.PIN_PARTICIPANT,
            payload
        )

        return evaluate(result, DyteError(HostControlErrorCodes.Unpin_Peer))
    }

    // Replaces any socket failure with the given local error.
    private fun evaluate(result: Result<String, DyteError>, localError: DyteError): Result<Unit, DyteError> {
        // For example, a socket Failure in muteVideo becomes Failure(DyteError(Mute_Video)), while
        // any Success becomes Success(Unit) whatever its text.
        return when (result) {
            is Result.Failure -> Result.Failure(localError)
            is Result.Success -> Result.Success(Unit)
        }
    }
}
