// Stand-in for the relocated WebRTC build io.webrtc (no registry serves it): media constraints as key/value lists (org.webrtc names this one).
package io.webrtc

class MediaConstraints {
    class KeyValuePair(val key: String, val value: String)

    val mandatory = mutableListOf<KeyValuePair>()
    val optional = mutableListOf<KeyValuePair>()
}
