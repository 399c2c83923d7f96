/*
 * Gates each host-only meeting action behind a permission flag from the preset controller's host
 * permissions, then hands the action to the host socket handler. Every method follows the same
 * order: a trace log, the permission check, the socket call, then a check of the socket call's
 * Boolean result. A denied permission throws UnsupportedOperationException before any socket call
 * is made. A false result from the socket handler is logged and rethrown as kotlin.Error, which is
 * a Throwable outside the Exception branch, so callers catching only Exception will not intercept
 * it.
 */
package io.evbenor.core.controllers

import io.evbenor.core.feat.DyteMeetingParticipant
import io.evbenor.core.host.HostSocketHandler

/**
 * controllerContainer is a plain constructor parameter, not a property, so the controllerContainer
 * read inside the methods must be the one BaseController exposes; the logger and preset
 * controllers are reached through it.
 */
internal class HostController(controllerContainer: IControllerContainer, private val hostSocketHandler: HostSocketHandler) : BaseController(controllerContainer), IHostController  {

    /**
     * Takes the raw participant id string, whereas the single-participant mute and pin methods
     * take a DyteMeetingParticipant and read its id themselves.
     */
    override suspend fun kick(id: String) {
        controllerContainer.loggerController.traceLog("DyteParticipants.kickPeer")

        // Checked before the socket call, so an unauthorised kick sends nothing to the server.
        if (!controllerContainer.presetController.permissions.host.canKickParticipant) {
            controllerContainer.loggerController.traceError("DyteParticipant::unauthorized_kick")
            throw UnsupportedOperationException("not allowed to kick participant")
        }

        // also hands back the Boolean unchanged; only false triggers the error path, and true
        // simply returns.
        hostSocketHandler.kickPeer(id).also {
            if (!it) {
                controllerContainer.loggerController.traceError("DyteParticipant::kick_peer_failed")
                throw Error("Failed to kick participant")
            }
        }
    }
    /**
     * Uses the same canKickParticipant flag as kick, so a host allowed one is allowed both.
     */
    override suspend fun kickAll() {
        controllerContainer.loggerController.traceLog("DyteParticipants.kickAll")

        if (!controllerContainer.presetController.permissions.host.canKickParticipant) {
            controllerContainer.loggerController.traceError("DyteParticipant::unauthorized_kick_all")
            throw UnsupportedOperationException("not allowed to kick all")
        }

        hostSocketHandler.kickAll().also {
            if (!it) {
                controllerContainer.loggerController.traceError("DyteParticipant::kick_all_failed")
                throw Error("Failed to kick all participants")
            }
        }
    }
    /**
     * allowUnmute is forwarded unchanged to the socket handler; the permission needed is
     * canMuteAudio, the same flag as for muting one participant.
     */
    override suspend fun muteAllAudio(allowUnmute: Boolean) {
        controllerContainer.loggerController.traceLog("DyteParticipants.disableAllAudio")

        if (!controllerContainer.presetController.permissions.host.canMuteAudio) {
            controllerContainer.loggerController.traceError("DyteParticipant::unauthorized_disable_all_audio")
            throw UnsupportedOperationException("not allowed to mute all audio")
        }

        hostSocketHandler.muteAllAudio(allowUnmute).also {
            if (!it) {
                controllerContainer.loggerController.traceError("DyteParticipant::mute_all_audio_failed")
                throw Error("Failed to mute all audio")
            }
        }
    }
    /**
     * Unlike muteAllAudio, this takes no allowUnmute flag, so nothing about later unmuting is sent
     * with the request.
     */
    override suspend fun muteAllVideo() {
        controllerContainer.loggerController.traceLog("DyteParticipants.disableAllVideo")

        if (!controllerContainer.presetController.permissions.host.canMuteVideo) {
            controllerContainer.loggerController.traceError("DyteParticipants::unauthorized_disable_all_video")
            throw UnsupportedOperationException("not allowed to mute all video")
        }

        hostSocketHandler.muteAllVideo().also {
            if (!it) {
                controllerContainer.loggerController.traceError("DyteParticipant::mute_all_video_failed")
                throw Error("Failed to mute all video")
            }
        }
    }

    /**
     * Only the participant's id reaches the socket handler; no other field of the participant
     * object is used.
     */
    override suspend fun muteAudio(dyteMeetingParticipant: DyteMeetingParticipant) {
        controllerContainer.loggerController.traceLog("DyteParticipants.disablePeerAudio")

        if (!controllerContainer.presetController.permissions.host.canMuteAudio) {
            controllerContainer.loggerController.traceError("DyteParticipant::unauthorized_disable_audio")
            throw UnsupportedOperationException("cant disable participant audio")
        }

        val id = dyteMeetingParticipant.id
        hostSocketHandler.muteAudio(id).also {
            if (!it) {
                controllerContainer.loggerController.traceError("DyteParticipant::mute_audio_failed")
                throw Error("Failed to mute audio")
            }
        }
    }

    /**
     * Requires canMuteVideo, the same flag that muteAllVideo checks.
     */
    override suspend fun muteVideo(dyteMeetingParticipant: DyteMeetingParticipant) {
        controllerContainer.loggerController.traceLog("DyteParticipants.disablePeerVideo")

        if (!controllerContainer.presetController.permissions.host.canMuteVideo) {
            controllerContainer.loggerController.traceError("DyteParticipant::unauthorized_disable_video")
            throw UnsupportedOperationException("cant produce video")
        }

        val id = dyteMeetingParticipant.id
        hostSocketHandler.muteVideo(id).also {
            if (!it) {
                controllerContainer.loggerController.traceError("DyteParticipant::mute_video_failed")
                throw Error("Failed to mute video")
            }
        }
    }

    /**
     * Pinning needs canPinParticipant, and only the participant's id is sent.
     */
    override suspend fun pinParticipant(dyteMeetingParticipant: DyteMeetingParticipant) {
        controllerContainer.loggerController.traceLog("DyteParticipants.pinPeer")

        if (!controllerContainer.presetController.permissions.host.canPinParticipant) {
            controllerContainer.loggerController.traceError("DyteParticipant::unauthorized_pin_peer")
            throw UnsupportedOperationException("not allowed to pin participant")
        }

        val id = dyteMeetingParticipant.id
        hostSocketHandler.pinPeer(id).also {
            if (!it) {
                controllerContainer.loggerController.traceError("DyteParticipant::pin_peer_failed")
                throw Error("Failed to pin participant")
            }
        }
    }

    /**
     * Takes no participant, so the socket request carries no id; it shares the canPinParticipant
     * flag with pinParticipant.
     */
    override suspend fun unpinParticipant() {
        controllerContainer.loggerController.traceLog("DyteParticipants.unpinPeer")

        if (!controllerContainer.presetController.permissions.host.canPinParticipant) {
            controllerContainer.loggerController.traceError("DyteParticipant::unauthorized_unpin_peer")
            throw UnsupportedOperationException("not allowed to un-pin participant")
        }

        hostSocketHandler.unpinPeer().also {
            if (!it) {
                controllerContainer.loggerController.traceError("DyteParticipant::unpin_peer_failed")
                throw Error("Failed to unpin participant")
            }
        }
    }
}
