/*
 * Defers firing one event type through the event controller until run is called.
 */
package io.evbenor.core.controllers

internal class TriggerEventTask(
    private val eventController: EventController,
    private val eventType: DyteEventType
) {
    fun run() {
        eventController.triggerEventInternal(eventType)
    }
}
