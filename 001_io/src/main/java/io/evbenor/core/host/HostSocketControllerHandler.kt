/*
 * Carries out host moderation actions by sending meeting events through an ISocketController. Each
 * method builds an optional JSON payload and sends it with one OutboundMeetingEventType. Any
 * exception from sending is logged and returned as false rather than rethrown, so callers must
 * check the Boolean. The class keeps no state of its own, so calls can come in any order.
 */
package io.evbenor.core.host

import io.evbenor.core.controllers.ISocketController
import io.evbenor.core.observability.ILoggerController
import io.evbenor.core.socket.events.OutboundMeetingEventType
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

internal class HostSocketControllerHandler(
    private val socketController: ISocketController,
    private val loggerController: ILoggerController
) : HostSocketHandler {

    /**
     * Builds {"id": peerId}; for example, peerId "p7" gives {"id":"p7"}. A result of true means
     * only that sendMessage returned without throwing, because no reply is read.
     */
    override suspend fun kickPeer(peerId: String): Boolean {
        return try {
            val payload = HashMap<String, JsonElement>()
            payload["id"] = JsonPrimitive(peerId)
            socketController.sendMessage(OutboundMeetingEventType.KICK_PEER, JsonObject(payload))
            true
        } catch (e: Exception) {
            // If e.message is null, the string concatenation writes the word null after the tag.
            loggerController.traceError("HostSocketHandler::kick_peer_failed + " + e.message)
            false
        }
    }

    override suspend fun kickAll(): Boolean {
        return try {
            // No target is needed, so null is passed rather than an empty JsonObject.
            socketController.sendMessage(OutboundMeetingEventType.KICK_ALL, null)
            true
        } catch (e: Exception) {
            loggerController.traceError("HostSocketHandler::kick_all_failed + " + e.message)
            false
        }
    }

    override suspend fun muteAllAudio(allowUnmute: Boolean?): Boolean {
        return try {
            val payload = HashMap<String, JsonElement>()
            // The key is sent spelled allowUnMute. A null argument becomes JsonNull, so the key is
            // always present; for example, the default gives {"allowUnMute":null}.
            payload["allowUnMute"] = JsonPrimitive(allowUnmute)
            socketController.sendMessage(OutboundMeetingEventType.MUTE_ALL_AUDIO, JsonObject(payload))
            true
        } catch (e: Exception) {
            loggerController.traceError("HostSocketHandler::mute_all_audio_failed + " + e.message)
            false
        }
    }

    override suspend fun muteAllVideo(): Boolean {
        return try {
            socketController.sendMessage(OutboundMeetingEventType.MUTE_ALL_VIDEO, null)
            true
        } catch (e: Exception) {
            loggerController.traceError("HostSocketHandler::mute_all_video_failed + " + e.message)
            false
        }
    }

    override suspend fun muteAudio(peerId: String): Boolean {
        return try {
            val payload = HashMap<String, JsonElement>()
            payload["id"] = JsonPrimitive(peerId)
            socketController.sendMessage(OutboundMeetingEventType.MUTE_PEER_AUDIO, JsonObject(payload))
            true
        } catch (e: Exception) {
            loggerController.traceError("HostSocketHandler::mute_audio_failed + " + e.message)
            false
        }
    }

    override suspend fun muteVideo(peerId: String): Boolean {
        return try {
            val payload = HashMap<String, JsonElement>()
            payload["id"] = JsonPrimitive(peerId)
            socketController.sendMessage(OutboundMeetingEventType.MUTE_PEER_VIDEO, JsonObject(payload))
            true
        } catch (e: Exception) {
            loggerController.traceError("HostSocketHandler::mute_video_failed + " + e.message)
            false
        }
    }

    /**
     * Pinning and unpinning both use PIN_PARTICIPANT. Only the id in the payload tells them apart.
     */
    override suspend fun pinPeer(peerId: String): Boolean {
        return try {
            val payload = HashMap<String, JsonElement>()
            payload["id"] = JsonPrimitive(peerId)
            socketController.sendMessage(OutboundMeetingEventType.PIN_PARTICIPANT, JsonObject(payload))
            true
        } catch (e: Exception) {
            loggerController.traceError("HostSocketHandler::pin_peer_failed + " + e.message)
            false
        }
    }

    override suspend fun unpinPeer(): Boolean {
        return try {
            // Unpinning sends the pin event with a null id
            val payload = HashMap<String, JsonElement>()
            // The cast selects the String? overload of JsonPrimitive, which a bare null could not
            // choose among the overloads. The result is JsonNull, giving {"id":null}.
            payload["id"] = JsonPrimitive(null as String?)
            socketController.sendMessage(OutboundMeetingEventType.PIN_PARTICIPANT, JsonObject(payload))
            true
        } catch (e: Exception) {
            loggerController.traceError("HostSocketHandler::unpin_peer_failed + " + e.message)
            false
        }
    }

}
