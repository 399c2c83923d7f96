// Stand-in for the relocated WebRTC build io.webrtc (no registry serves it): the network monitor. It watches no network: a change reported
// through notifyObserversOfConnectionTypeChange reaches every observer.
package io.webrtc

class NetworkMonitor private constructor() {
    enum class ConnectionType {
        CONNECTION_UNKNOWN, CONNECTION_ETHERNET, CONNECTION_WIFI, CONNECTION_5G, CONNECTION_4G,
        CONNECTION_3G, CONNECTION_2G, CONNECTION_BLUETOOTH, CONNECTION_NONE
    }

    fun interface NetworkObserver {
        fun onConnectionTypeChanged(connectionType: ConnectionType?)
    }

    private val observers = mutableListOf<NetworkObserver>()

    fun addObserver(observer: NetworkObserver) {
        synchronized(observers) { observers += observer }
    }

    fun notifyObserversOfConnectionTypeChange(newConnectionType: ConnectionType) {
        synchronized(observers) { observers.toList() }.forEach { it.onConnectionTypeChanged(newConnectionType) }
    }

    companion object {
        private val instance = NetworkMonitor()

        @JvmStatic
        fun getInstance() = instance
    }
}
