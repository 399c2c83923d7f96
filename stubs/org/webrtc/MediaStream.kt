// Stand-in for Google's Android WebRTC (org.webrtc; no reachable registry serves it): a local media stream, here only its id.
package org.webrtc

class MediaStream internal constructor(val id: String)
