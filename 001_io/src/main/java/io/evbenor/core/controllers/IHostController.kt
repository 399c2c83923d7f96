/*
 * Declares moderation actions one participant can take on others: muting audio or video for one or
 * all, removing, and pinning. Every call suspends. kick identifies its target by a String id,
 * while the others take a participant object.
 */
package io.evbenor.core.controllers

import io.evbenor.core.feat.DyteMeetingParticipant

interface IHostController {

    suspend fun muteAllAudio(allowUnmute: Boolean)

    suspend fun muteAudio(dyteMeetingParticipant: DyteMeetingParticipant)

    suspend fun muteAllVideo()

    suspend fun muteVideo(dyteMeetingParticipant: DyteMeetingParticipant)

    suspend fun kickAll()

    suspend fun kick(id: String)

    suspend fun pinParticipant(dyteMeetingParticipant: DyteMeetingParticipant)

    suspend fun unpinParticipant()

}
