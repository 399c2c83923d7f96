/*
 * Keeps one cached camera stream and one cached microphone stream, reusing each while its first
 * track is live and otherwise requesting a new one through blocking calls. createAudioTrack and
 * createVideoTrack store the first track of those streams, and stopVideo, resumeVideo,
 * switchCamera and getVideoTrack act on the stored video track. setLogger must be called before
 * any method that logs, because the logger is lateinit.
 */
package io.evbenor.core.media

import io.evbenor.core.observability.ILoggerController
import io.evbenor.webrtc.AudioStreamTrack
import io.evbenor.webrtc.FacingMode
import io.evbenor.webrtc.MediaDevices
import io.evbenor.webrtc.MediaStream
import io.evbenor.webrtc.MediaStreamTrackState
import io.evbenor.webrtc.VideoStreamTrack
import kotlinx.coroutines.runBlocking

/**
 * Implementation of IDyteCommonMediaUtils
 */
open class DyteCommonMediaUtils: IDyteCommonMediaUtils {
    private lateinit var logger: ILoggerController
    /**
     * Compared exactly with "iOS" in getVideoStream; the default and any other value request the
     * fixed height 640, width 480, 30 fps constraints.
     */
    private var platform: String = "android"
    private var audioTrack: AudioStreamTrack? = null
    private var videoTrack: VideoStreamTrack? = null

    private var videoMediaStream : MediaStream? = null
    private var audioMediaStream : MediaStream? = null
    /**
     * Picks FacingMode.User when true and FacingMode.Environment when false for each new video
     * request; switchCamera inverts it.
     */
    internal var cameraFacingUser = true

    override fun getVideoStream(): MediaStream? {
        val oldStream = videoMediaStream
        // Expects the cached stream to hold at least one video track, since first() throws on an
        // empty list.
        if (oldStream != null && oldStream.videoTracks.first().readyState is MediaStreamTrackState.Live) {
            logger.traceLog("DyteCommonMediaUtils | getVideoStream | returning existing video stream")
            return oldStream
        }
        logger.traceLog("DyteCommonMediaUtils | getVideoStream | creating new video stream")
        // Only checks that enumerateDevices returns some device, not that it is a camera; with
        // none, the previous stream (ended or null) is returned unchanged.
        val camExists = runBlocking {
            val cameras = MediaDevices.enumerateDevices()
            return@runBlocking cameras.isNotEmpty()
        }
        if (camExists) {
            runBlocking {
                try {
                    videoMediaStream = if (platform == "iOS") {
                        MediaDevices.getUserMedia(mediaConstraints = {
                            video {
                                facingMode(if (cameraFacingUser) FacingMode.User else FacingMode.Environment)
                            }
                        })
                    } else {
                        MediaDevices.getUserMedia(mediaConstraints = {
                            video {
                                facingMode(if (cameraFacingUser) FacingMode.User else FacingMode.Environment)
                                height(640)
                                width(480)
                                frameRate(30.0)
                            }
                        })
                    }
                } catch (e: Exception) {
                    // On failure videoMediaStream keeps its previous value, so the caller still
                    // receives the old stream or null.
                    logger.traceLog("DyteCommonMediaUtils | getVideoStream | error while creating video stream: ${e.message}")
                }
            }
        }
        logger.traceLog("DyteCommonMediaUtils | getVideoStream | returning new video stream")
        return videoMediaStream
    }

    override fun getAudioStream(): MediaStream? {
        val oldStream = audioMediaStream
        if (oldStream != null && oldStream.audioTracks.first().readyState is MediaStreamTrackState.Live) {
            logger.traceLog("DyteCommonMediaUtils | getAudioStream | returning existing audio stream")
            return oldStream
        }
        logger.traceLog("DyteCommonMediaUtils | getAudioStream | creating new audio stream")
        runBlocking {
            try {
                audioMediaStream = MediaDevices.getUserMedia(mediaConstraints = {
                    audio(true)
                })
            } catch (e: Exception) {
                logger.traceLog("DyteCommonMediaUtils | getAudioStream | error while creating audio stream: ${e.message}")
            }
        }
        logger.traceLog("DyteCommonMediaUtils | getAudioStream | returning new audio stream")
        return audioMediaStream
    }

    override fun createAudioTrack(): AudioStreamTrack? {
        val audioStream = getAudioStream()
        // Overwrites the stored track with null when no stream could be obtained.
        audioTrack = audioStream?.audioTracks?.first()
        return audioTrack
    }

    override fun createVideoTrack(): VideoStreamTrack? {
        val videoStream = getVideoStream()
        videoTrack = videoStream?.videoTracks?.first()
        return videoTrack
    }

    override fun stopVideo() {
        videoTrack?.enabled = false
        logger.traceLog("DyteCommonMediaUtils | video stopped")
    }
    
    override fun resumeVideo() {
        videoTrack?.enabled = true
        logger.traceLog("DyteCommonMediaUtils | video resumed")
    }

    override fun switchCamera() {
        runBlocking {
            // Switches only while the track is enabled, so after stopVideo the facing flag stays
            // unchanged.
            if (videoTrack?.enabled == true) {
                logger.traceLog("DyteCommonMediaUtils | switchCamera | switching camera")
                videoTrack?.switchCamera()
                cameraFacingUser = !cameraFacingUser
            } else {
                logger.traceLog("DyteCommonMediaUtils | switchCamera | video track is not enabled, not switching camera")
            }
        }
    }

    override fun dispose() {
        // Stream references are not cleared here, so later get calls still check the released
        // streams' first tracks.
        videoMediaStream?.release()
        audioMediaStream?.release()
        logger.traceLog("DyteCommonMediaUtils | audio/video streams disposed")
    }

    override fun onCameraClosed() {
        // Only the stored track is dropped; the stream stays cached, and the next getVideoTrack
        // reuses it while its first track is live.
        videoTrack = null
    }

    override fun getVideoTrack(): VideoStreamTrack? {
        // Rebuilds when no track is held or the held one has ended; any other state returns the
        // held track.
        if (videoTrack == null || videoTrack?.readyState is MediaStreamTrackState.Ended ) return createVideoTrack()
        return videoTrack
    }

    override fun setLogger(logger: ILoggerController) {
        this.logger = logger
    }

    override fun setPlatform(platform: String) {
        this.platform = platform
    }
}
