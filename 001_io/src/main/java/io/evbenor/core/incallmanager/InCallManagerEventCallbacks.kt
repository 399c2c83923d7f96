/*
 * A single untyped hook taking an event name and its argument, both nullable.
 */
package io.evbenor.core.incallmanager

/**
 * Receives the audio route events of [InCallManagerModule] ("onAudioDeviceChanged").
 */
interface InCallManagerEventCallbacks {
    fun onEvent(eventName: String?, args: Any?)
}
