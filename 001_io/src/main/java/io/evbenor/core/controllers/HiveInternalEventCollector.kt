/*
 * Collects internal Hive events and acts only on "reconnect_transport", asking the controller to
 * reconnect the transport carried in the event data and tracing the outcome. Other event names
 * fall through the when and are ignored.
 */
package io.evbenor.core.controllers

import io.evbenor.media.hive.HiveEmitData
import io.evbenor.media.hive.HiveTransport
import kotlinx.coroutines.flow.FlowCollector

internal class HiveInternalEventCollector(private val controller: HiveController) :
    FlowCollector<HiveEmitData> {
    override suspend fun emit(value: HiveEmitData) {
        when (value.eventName) {
            "reconnect_transport" -> {
                // The event data must be a HiveTransport for this event name, or the cast throws.
                val transport = value.data as HiveTransport
                try {
                    controller.reconnectTransport(transport)
                    // Traced only after reconnectTransport returns without throwing.
                    controller.logger.traceLog(
                        "HiveController: Transport reconnected " +
                            transport.id,
                    )
                } catch (e: Error) {
                    controller.logger.traceLog(
                        "HiveController: Error on reconnecting " +
                            "transports: $e",
                    )
                }
            }
        }
    }
}
