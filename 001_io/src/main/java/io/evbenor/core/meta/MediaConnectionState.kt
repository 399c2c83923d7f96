package io.evbenor.core.meta

/**
 * Tracks the [TransportState] for both transports and whether the transport
 * was reconnected or not. Stores the last observed transportState for
 * consuming and producing transports.
 */
class MediaConnectionState(
    val consuming: TransportConnectionState,
    val producing: TransportConnectionState
) {
    /**
     * Contains the current media transport state and a flag to check if the
     * transport was reconnected.
     */
    class TransportConnectionState(val state: TransportState = TransportState.NEW, val reconnected: Boolean = false) {
        override fun toString(): String = "TransportConnectionState(state=$state, reconnected=$reconnected)"
    }

    /**
     * Nested states print through their own toString, so both transports show state and
     * reconnected.
     */
    override fun toString(): String = "MediaConnectionState(consuming=$consuming, producing=$producing)"

    companion object {
        /** Creates the default state with both transports in their initial state. */
        fun createDefault() =
            MediaConnectionState(
                consuming = TransportConnectionState(),
                producing = TransportConnectionState()
            )
    }
}
