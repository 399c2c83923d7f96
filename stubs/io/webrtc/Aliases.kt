// Stand-in for the relocated WebRTC build io.webrtc (no registry serves it): the classes both io.webrtc and org.webrtc callers
// name live once, in org.webrtc; these names point at them.
package io.webrtc

typealias SurfaceTextureHelper = org.webrtc.SurfaceTextureHelper
typealias VideoSink = org.webrtc.VideoSink
typealias VideoSource = org.webrtc.VideoSource
