/*
 * Watches the WebRTC network monitor and calls the given disconnect callback each time the
 * platform reports that no connection is available.
 */
package io.evbenor.core.controllers

import io.evbenor.core.observability.DyteLogger
import io.evbenor.core.platform.IDytePlatformUtilsProvider
import io.webrtc.NetworkMonitor

internal class PlatformConnectionChangeListener(provider: IDytePlatformUtilsProvider, disconnectCallback: () -> Unit) {
    private val networkMonitor = NetworkMonitor.getInstance()
    init {
        try {
            this.networkMonitor.addObserver { newState ->
                if (newState?.name == "CONNECTION_NONE") {
                    DyteLogger.info("PlatformConnectionChangeListener::disconnection::")
                    disconnectCallback()
                }
            }
        } catch (e: Exception) {
        }
    }
}
