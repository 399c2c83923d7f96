// Stand-in for Google's Android WebRTC (org.webrtc; no reachable registry serves it): MediaConstraints is the one in io.webrtc, whose nested
// KeyValuePair the io.webrtc callers name.
package org.webrtc

typealias MediaConstraints = io.webrtc.MediaConstraints
