// Stand-in for Google's Android WebRTC (org.webrtc; no reachable registry serves it): renderer settings.
package org.webrtc

object RendererCommon {
    enum class ScalingType { SCALE_ASPECT_FIT, SCALE_ASPECT_FILL, SCALE_ASPECT_BALANCED }

    interface RendererEvents
}
