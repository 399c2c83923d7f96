/*
 * Names the call phases that connection handling checks before tearing down.
 */
package io.evbenor.core.controllers

sealed class CallState {
    object None : CallState()
    object Connected : CallState()
    object Retrying : CallState()
    object Disconnected : CallState()
}
