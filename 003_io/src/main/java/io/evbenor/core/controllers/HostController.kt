/*
 * Gates host moderation actions (kicking, muting, admitting or rejecting waiting participants,
 * pinning) on the current preset's host permissions. Each permitted action becomes one outbound
 * socket event. Every action method reads its permission flag from presetController at call time
 * and returns ActionNotPermitted when the flag is false. Otherwise it hands a sendMessageSync call
 * to runOnIoThread and returns Success. The result reflects only the permission check, never the
 * outcome of the send. Payloads are JSON objects that carry a participant id or a flag, or they
 * are null.
 */
package io.evbenor.core.controllers

import io.evbenor.core.models.DyteActionResult
import io.evbenor.core.models.DyteMeetingParticipant
import io.evbenor.core.socket.events.OutboundMeetingEventType
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * Holds no state of its own; each call reaches the preset, socket and participant controllers
 * through the container at the moment it runs.
 */
internal class HostController(controllerContainer: IControllerContainer) :
    BaseController(controllerContainer), IHostController {

    /**
     * There is nothing to set up, since no method keeps anything between calls.
     */
    override fun init() {}

    /**
     * The id is sent exactly as given; nothing here checks that a participant with that id exists.
     */
    override fun kick(id: String): DyteActionResult {
        if (!controllerContainer.presetController.permissions.hostPermissions.canKickParticipant) {
            return DyteActionResult.ActionNotPermitted
        }
        // The send is scheduled, not awaited, and its outcome is discarded, so the Success below
        // is returned whatever sendMessageSync later does.
        controllerContainer.platformUtilsProvider.platformUtils.runOnIoThread {
            controllerContainer.socketController.sendMessageSync(
                OutboundMeetingEventType.KICK_PEER,
                payload = JsonObject(hashMapOf<String, JsonElement>("id" to JsonPrimitive(id)))
            )
        }
        return DyteActionResult.Success
    }

    /**
     * Sends KICK_ALL with no payload, so no participant list is built here; it uses the same kick
     * permission as single kicks.
     */
    override fun kickAll(): DyteActionResult {
        if (!controllerContainer.presetController.permissions.hostPermissions.canKickParticipant) {
            return DyteActionResult.ActionNotPermitted
        }
        controllerContainer.platformUtilsProvider.platformUtils.runOnIoThread {
            controllerContainer.socketController.sendMessageSync(
                OutboundMeetingEventType.KICK_ALL,
                payload = null
            )
        }
        return DyteActionResult.Success
    }

    /**
     * allowUnmute goes out under the key allowUnMute, with a capital M; the receiver reads that
     * exact key.
     */
    override fun muteAllAudio(allowUnmute: Boolean): DyteActionResult {
        if (!controllerContainer.presetController.permissions.hostPermissions.canDisableParticipantAudio) {
            return DyteActionResult.ActionNotPermitted
        }
        controllerContainer.platformUtilsProvider.platformUtils.runOnIoThread {
            controllerContainer.socketController.sendMessageSync(
                OutboundMeetingEventType.MUTE_ALL_AUDIO,
                payload = JsonObject(hashMapOf<String, JsonElement>("allowUnMute" to JsonPrimitive(allowUnmute)))
            )
        }
        return DyteActionResult.Success
    }

    /**
     * Unlike muteAllAudio, this carries no allow-unmute flag, so the payload is null.
     */
    override fun muteAllVideo(): DyteActionResult {
        if (!controllerContainer.presetController.permissions.hostPermissions.canDisableParticipantVideo) {
            return DyteActionResult.ActionNotPermitted
        }
        controllerContainer.platformUtilsProvider.platformUtils.runOnIoThread {
            controllerContainer.socketController.sendMessageSync(
                OutboundMeetingEventType.MUTE_ALL_VIDEO,
                payload = null
            )
        }
        return DyteActionResult.Success
    }

    /**
     * Only the participant's id is sent; the other fields of dyteMeetingParticipant have no
     * effect.
     */
    override fun muteAudio(dyteMeetingParticipant: DyteMeetingParticipant): DyteActionResult {
        if (!controllerContainer.presetController.permissions.hostPermissions.canDisableParticipantAudio) {
            return DyteActionResult.ActionNotPermitted
        }
        controllerContainer.platformUtilsProvider.platformUtils.runOnIoThread {
            controllerContainer.socketController.sendMessageSync(
                OutboundMeetingEventType.MUTE_PEER_AUDIO,
                payload = JsonObject(
                    hashMapOf<String, JsonElement>("id" to JsonPrimitive(dyteMeetingParticipant.id))
                )
            )
        }
        return DyteActionResult.Success
    }

    override fun muteVideo(dyteMeetingParticipant: DyteMeetingParticipant): DyteActionResult {
        if (!controllerContainer.presetController.permissions.hostPermissions.canDisableParticipantVideo) {
            return DyteActionResult.ActionNotPermitted
        }
        controllerContainer.platformUtilsProvider.platformUtils.runOnIoThread {
            controllerContainer.socketController.sendMessageSync(
                OutboundMeetingEventType.MUTE_PEER_VIDEO,
                payload = JsonObject(
                    hashMapOf<String, JsonElement>("id" to JsonPrimitive(dyteMeetingParticipant.id))
                )
            )
        }
        return DyteActionResult.Success
    }

    /**
     * The waitlisted list is read inside the IO task, not when this method is called. Each entry
     * goes through acceptWaitlistedRequest, which checks the permission again and schedules its
     * own IO task, giving one ACCEPT_WAITLIST_REQUEST event per participant. The results of those
     * calls are ignored. With an empty waitlist nothing is sent and Success is still returned.
     */
    override fun acceptAllWaitingRequests(): DyteActionResult {
        if (!controllerContainer.presetController.permissions.hostPermissions.acceptWaitingRequests) {
            return DyteActionResult.ActionNotPermitted
        }
        controllerContainer.platformUtilsProvider.platformUtils.runOnIoThread {
            controllerContainer.participantController.meetingRoomParticipants.waitlisted.forEach { waitlistedParticipant ->
                acceptWaitlistedRequest(waitlistedParticipant)
            }
        }
        return DyteActionResult.Success
    }

    override fun acceptWaitlistedRequest(dyteMeetingParticipant: DyteMeetingParticipant): DyteActionResult {
        if (!controllerContainer.presetController.permissions.hostPermissions.acceptWaitingRequests) {
            return DyteActionResult.ActionNotPermitted
        }
        controllerContainer.platformUtilsProvider.platformUtils.runOnIoThread {
            controllerContainer.socketController.sendMessageSync(
                OutboundMeetingEventType.ACCEPT_WAITLIST_REQUEST,
                payload = JsonObject(hashMapOf<String, JsonElement>("id" to JsonPrimitive(dyteMeetingParticipant.id)))
            )
        }
        return DyteActionResult.Success
    }

    /**
     * Rejection uses the acceptWaitingRequests flag, the same one as accepting, so a preset allows
     * both or neither.
     */
    override fun rejectWaitlistedRequest(dyteMeetingParticipant: DyteMeetingParticipant): DyteActionResult {
        if (!controllerContainer.presetController.permissions.hostPermissions.acceptWaitingRequests) {
            return DyteActionResult.ActionNotPermitted
        }
        controllerContainer.platformUtilsProvider.platformUtils.runOnIoThread {
            controllerContainer.socketController.sendMessageSync(
                OutboundMeetingEventType.REJECT_WAITLIST_REQUEST,
                payload = JsonObject(
                    hashMapOf<String, JsonElement>(
                        "id" to
                        JsonPrimitive(dyteMeetingParticipant.id)
                    )
                )
            )
        }
        return DyteActionResult.Success
    }

    /**
     * Pinning and unpinning share the PIN_PARTICIPANT event and canPinParticipant; only the id
     * value differs.
     */
    override fun pinParticipant(dyteMeetingParticipant: DyteMeetingParticipant): DyteActionResult {
        if (!controllerContainer.presetController.permissions.hostPermissions.canPinParticipant) {
            return DyteActionResult.ActionNotPermitted
        }
        controllerContainer.platformUtilsProvider.platformUtils.runOnIoThread {
            controllerContainer.socketController.sendMessageSync(
                OutboundMeetingEventType.PIN_PARTICIPANT,
                payload = JsonObject(hashMapOf<String, JsonElement>("id" to JsonPrimitive(dyteMeetingParticipant.id)))
            )
        }
        return DyteActionResult.Success
    }

    /**
     * The cast to String? selects the nullable JsonPrimitive factory, which returns JsonNull, so
     * the id is serialized as JSON null rather than the text "null".
     */
    override fun unpinParticipant(): DyteActionResult {
        if (!controllerContainer.presetController.permissions.hostPermissions.canPinParticipant) {
            return DyteActionResult.ActionNotPermitted
        }
        controllerContainer.platformUtilsProvider.platformUtils.runOnIoThread {
            // A null id clears the pinned participant
            controllerContainer.socketController.sendMessageSync(
                OutboundMeetingEventType.PIN_PARTICIPANT,
                payload = JsonObject(hashMapOf<String, JsonElement>("id" to JsonPrimitive(null as String?)))
            )
        }
        return DyteActionResult.Success
    }
}
