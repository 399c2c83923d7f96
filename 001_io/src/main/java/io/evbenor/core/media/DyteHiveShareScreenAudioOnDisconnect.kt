package io.evbenor.core.media

/**
 * Usable wherever a () -> Unit disconnect callback is expected; it does nothing.
 */
internal object DyteHiveShareScreenAudioOnDisconnect: () -> Unit {
    override fun invoke() {
        // Nothing to do for screen share audio on disconnect
    }

}
