/*
 * Public, unlike its sibling controllers. API start and stop are suspend calls, and socket
 * callbacks report a recording peer joining or leaving.
 */
package io.evbenor.core.controllers

import io.evbenor.core.models.DyteActionResult

interface IRecordingController {
    // api methods.
    suspend fun start(): DyteActionResult
    suspend fun stop(): DyteActionResult
    val state: DyteRecordingState

    // socket events.
    fun onRecordingPeerJoined()
    fun onRecordingPeerLeft()
    fun fetchRecordingData()
}
