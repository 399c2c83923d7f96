// Stand-in for Google's Android WebRTC (org.webrtc; no reachable registry serves it): log severities.
package org.webrtc

object Logging {
    enum class Severity { LS_VERBOSE, LS_INFO, LS_WARNING, LS_ERROR, LS_NONE }
}
