/*
 * Declares the host moderation actions. Each returns a DyteActionResult synchronously rather than
 * through a suspend function or callback.
 */
package io.evbenor.core.controllers

import io.evbenor.core.models.DyteActionResult
import io.evbenor.core.models.DyteMeetingParticipant

internal interface IHostController {
    /**
     * Only the audio bulk mute takes allowUnmute; muteAllVideo has no such flag.
     */
    fun muteAllAudio(allowUnmute: Boolean): DyteActionResult
    fun muteAudio(dyteMeetingParticipant: DyteMeetingParticipant): DyteActionResult
    fun muteAllVideo(): DyteActionResult
    fun muteVideo(dyteMeetingParticipant: DyteMeetingParticipant): DyteActionResult
    fun kickAll(): DyteActionResult
    /**
     * Takes a raw id rather than a DyteMeetingParticipant, unlike the other per-participant
     * actions.
     */
    fun kick(id: String): DyteActionResult
    fun pinParticipant(dyteMeetingParticipant: DyteMeetingParticipant): DyteActionResult
    /**
     * Takes no argument, which matches the single nullable pinnedParticipant in
     * IParticipantController.
     */
    fun unpinParticipant(): DyteActionResult
    fun acceptAllWaitingRequests(): DyteActionResult
    fun acceptWaitlistedRequest(dyteMeetingParticipant: DyteMeetingParticipant): DyteActionResult
    fun rejectWaitlistedRequest(dyteMeetingParticipant: DyteMeetingParticipant): DyteActionResult
}
