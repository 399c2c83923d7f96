// Stand-in for the maker's WebRTC wrapper io.evbenor.webrtc (no registry serves it): the permission errors getUserMedia throws.
package io.evbenor.webrtc

class CameraPermissionException : RuntimeException("Camera permission is not granted")

class RecordAudioPermissionException : RuntimeException("Record audio permission is not granted")
