/*
 * Declares suspending operations for joining and leaving a stage.
 */
package io.evbenor.core.socket.socketservice

interface IStageSocketHandler {
  suspend fun joinStage()

  suspend fun leaveStage()
}
