/*
 * Declares recording state, start and stop, and callbacks for a recording peer joining or leaving.
 */
package io.evbenor.core.controllers

interface IRecordingController {
    val state: DyteRecordingState

    fun start()

    fun stop()

    fun onRecordingPeerJoined()

    fun onRecordingPeerLeft()
}
