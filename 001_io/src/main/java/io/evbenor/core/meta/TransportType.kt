package io.evbenor.core.meta

/**
 * Type of media transport i.e Consuming (incoming streams) or Producing
 * (outgoing streams).
 */
enum class TransportType {
    /**
     * Picks which of the two states in MediaConnectionState an update refers to.
     */
    CONSUMING,
    PRODUCING
}
