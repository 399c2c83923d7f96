/*
 * Extends SocketService with clear and peer-scoped refreshUrl operations, aliased as
 * SockratesSocketService.
 */
package io.evbenor.core.socket.socketservice

typealias SockratesSocketService = ISockratesSocketService

interface ISockratesSocketService : SocketService {
    fun clear()
    fun refreshUrl(peerId: String)
}
