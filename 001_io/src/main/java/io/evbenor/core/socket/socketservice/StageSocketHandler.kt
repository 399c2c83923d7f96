/*
 * Implements IStageSocketHandler's suspending join and leave stage operations, with the
 * SocketService and controller container supplied at construction.
 */
package io.evbenor.core.socket.socketservice

import io.evbenor.core.controllers.IControllerContainer

internal class StageSocketHandler(
    private val socketService: SocketService,
    private val controllerContainer: IControllerContainer
) : IStageSocketHandler {

    override suspend fun joinStage() {
        // TODO: Add implementation
    }

    override suspend fun leaveStage() {
        // TODO: Add implementation
    }
}
