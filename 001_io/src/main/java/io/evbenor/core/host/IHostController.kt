package io.evbenor.core.host

import io.evbenor.core.DyteError
import io.evbenor.core.Result

/**
 * Every action suspends and reports failure as a DyteError inside the Result, so callers must
 * inspect it. Only the four meeting-wide actions are documented as needing host rights.
 */
internal interface IHostController {

    /**
     * Used to kick a peer from a meeting
     * Must be room host to perform the action.
     */
    suspend fun kickPeer(peerId: String): Result<Unit, DyteError>

    /**
     * Used to kick all peers from a meeting
     * Must be room host to perform the action.
     */
    suspend fun kickAll(): Result<Unit, DyteError>

    /**
     * Used to mute all audio from the meeting.
     * Must be room host to perform the action.
     */
    suspend fun muteAllAudio(allowUnmute: Boolean? = null): Result<Unit, DyteError>

    /**
     * Used to mute all video from the meeting.
     * Must be room host to perform the action.
     */
    suspend fun muteAllVideo(): Result<Unit, DyteError>

    /**
     * Used to mute a specific peer's audio from the meeting
     */
    suspend fun muteAudio(peerId: String): Result<Unit, DyteError>

    /**
     * Used to mute a specific peer's video from the meeting
     */
    suspend fun muteVideo(peerId: String): Result<Unit, DyteError>

    /**
     * Used to pin a peer in the meeting
     */
    suspend fun pinPeer(peerId: String): Result<Unit, DyteError>

    /**
     * Used to unpin participant in the meeting
     */
    suspend fun unpinPeer(): Result<Unit, DyteError>
}
