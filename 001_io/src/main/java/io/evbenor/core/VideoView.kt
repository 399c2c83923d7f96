/*
 * Shows one meeting participant's video in a SurfaceViewRenderer inflated from a layout. setup
 * stores the participant and controller container, then sets aspect-fit scaling and initializes
 * the renderer on the shared EGL context from WebRtc.rootEglBase. renderVideo picks a track and
 * attaches the renderer as its sink, or hides the renderer when there is no track. stopVideoRender
 * detaches from a track picked the same way, and release detaches the camera track and frees the
 * renderer. Until setup runs the participant is null, so renderVideo finds no track and hides the
 * renderer.
 */
package io.evbenor.core

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import io.evbenor.core.controllers.IControllerContainer
import io.evbenor.core.feat.DyteMeetingParticipant
import io.evbenor.core.models.DyteScreenShareMeetingParticipant
import io.evbenor.webrtc.VideoStreamTrack
import io.evbenor.webrtc.WebRtc
import org.webrtc.RendererCommon
import org.webrtc.SurfaceViewRenderer
import org.webrtc.VideoSink

class VideoView : LinearLayout {

    private var participant: DyteMeetingParticipant? = null
    private var controllerContainer: IControllerContainer? = null
    /**
     * Taken from the inflated layout in init; every later call reaches the renderer through this
     * field.
     */
    private var videoRenderer: SurfaceViewRenderer? = null

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context)
    }

    /**
     * Every constructor calls this, so the renderer exists before setup or any render call.
     */
    private fun init(context: Context) {
        View.inflate(context, R.layout.view_video, this)
        videoRenderer = findViewById(R.id.video_renderer)
    }

    internal fun setup(
        controllerContainer: IControllerContainer,
        dyteParticipant: DyteMeetingParticipant
    ) {
        participant = dyteParticipant
        this.controllerContainer = controllerContainer
        activate()
    }

    private fun activate() {
        videoRenderer?.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT)
        try {
            // The second argument is the renderer events listener, so no first-frame or resolution
            // callbacks are delivered.
            videoRenderer?.init(WebRtc.rootEglBase.eglBaseContext, null)
        } catch (e: Exception) {
            // The logger is reached through safe calls, so the error is dropped when the container
            // or its logger is null.
            controllerContainer?.loggerController?.traceError("VideoView::activate::error_in_video_renderer::"+e.message)
        }
    }

    /**
     * A screen-share participant with a non-null screenShareTrack uses that track; any other
     * participant uses videoTrack only while videoEnabled is true. Example: a camera participant
     * with a track but videoEnabled false yields no track, so the renderer is hidden.
     */
    fun renderVideo() {
        try {
            var videoTrack: VideoStreamTrack? = null
            // A screen share without a track falls back to the regular video track
            if (participant is DyteScreenShareMeetingParticipant && (participant as DyteScreenShareMeetingParticipant).screenShareTrack != null) {
                videoTrack = (participant as DyteScreenShareMeetingParticipant).screenShareTrack
            } else {
                if(participant?.videoEnabled == true) {
                    if(participant?.videoTrack != null) {
                        videoTrack = participant?.videoTrack
                    }
                }
            }

            if(videoTrack != null) {
                videoRenderer?.visibility = View.VISIBLE
                // Any exception thrown by addSink is absorbed inside addSinkCatching and never
                // reaches the catch below.
                videoTrack.addSinkCatching(videoRenderer!!)
            } else {
                videoRenderer?.visibility = View.GONE
            }
        } catch (e: Exception) {
            controllerContainer?.loggerController?.traceError("VideoView::renderVideo::error_in_render_video::"+e.message)
        }
    }

    /**
     * Detaches the screenShareTrack when present, otherwise the camera videoTrack while
     * videoEnabled is true.
     */
    fun stopVideoRender() {
        try {
            var videoTrack: VideoStreamTrack? = null

            // This selection matches the one in renderVideo, so removeSink targets the track
            // renderVideo attached, provided the participant's state has not changed in between.
            if (participant is DyteScreenShareMeetingParticipant && (participant as DyteScreenShareMeetingParticipant).screenShareTrack != null) {
                videoTrack = (participant as DyteScreenShareMeetingParticipant).screenShareTrack
            } else if(participant?.videoEnabled == true) {
                if(participant?.videoTrack != null) {
                    videoTrack = participant?.videoTrack
                }
            }

            if(videoTrack != null) {
                videoRenderer?.visibility = View.VISIBLE
                videoTrack.removeSink(videoRenderer!!)
            } else {
                videoRenderer?.visibility = View.GONE
            }
        } catch (e: Exception) {
            // Unlike renderVideo, errors here go to the stack trace rather than to the
            // controller's logger.
            e.printStackTrace()
        }
    }

    /**
     * Detaches the camera videoTrack whether or not video is still enabled, and releases the
     * renderer.
     */
    fun release() {
        if(participant?.videoTrack != null) {
            participant?.videoTrack?.removeSink(videoRenderer!!)
        }
        // activate is the only place that calls init, so a released renderer draws again only
        // after another setup.
        videoRenderer?.release()
    }

    /**
     * runCatching discards its Result, so a failure in addSink is neither rethrown nor logged.
     */
    private fun VideoStreamTrack.addSinkCatching(videoSink: VideoSink){
        runCatching {
            addSink(videoSink)
        }
    }

}
