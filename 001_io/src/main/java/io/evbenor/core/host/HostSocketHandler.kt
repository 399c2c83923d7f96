/*
 * Declares the host moderation operations. Each one suspends and returns a Boolean success flag,
 * and muteAllAudio defaults allowUnmute to null.
 */
package io.evbenor.core.host

interface HostSocketHandler {
    suspend fun kickPeer(peerId: String): Boolean
    suspend fun kickAll(): Boolean
    suspend fun muteAllAudio(allowUnmute: Boolean? = null): Boolean
    suspend fun muteAllVideo(): Boolean
    suspend fun muteAudio(peerId: String): Boolean
    suspend fun muteVideo(peerId: String): Boolean
    suspend fun pinPeer(peerId: String): Boolean
    suspend fun unpinPeer(): Boolean
}
