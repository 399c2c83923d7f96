/*
 * Shows one participant's camera or screen-share video in a WebRTC surface renderer inflated from
 * a layout. The constructors only inflate the layout and find the renderer. Before either render
 * method is useful, setup must bind a participant and initialise the renderer with the shared EGL
 * context, and release frees the renderer at the end. Each render call hides the renderer when
 * there is no track to show.
 */
package io.evbenor.core

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import io.evbenor.core.controllers.IControllerContainer
import io.evbenor.core.models.DyteMeetingParticipant

import org.webrtc.EglBase
import org.webrtc.RendererCommon
import org.webrtc.SurfaceViewRenderer
import org.webrtc.VideoTrack

class VideoView : LinearLayout {
  private var participant: DyteMeetingParticipant? = null
  private var videoRenderer: SurfaceViewRenderer? = null
  private var controllerContainer: IControllerContainer? = null

  constructor(context: Context) : super(context) {
    init(context)
  }
  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
    init(context)
  }
  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
    init(context)
  }

  private fun init(context: Context) {
    inflate(context, R.layout.view_video, this)
    videoRenderer = findViewById(R.id.video_renderer)
  }

  internal fun setup(controllerContainer: IControllerContainer, dyteParticipant: DyteMeetingParticipant) {
    this.participant = dyteParticipant
    this.controllerContainer = controllerContainer
    videoRenderer?.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT)
    // The EGL context comes from the platform peer connection utilities and is cast to
    // EglBase.Context; any other type throws ClassCastException here.
    videoRenderer?.init(controllerContainer.getPlatformUtilsProvider().getPeerConnectionUtils().getEglContext() as EglBase.Context, null)
  }

  fun renderVideo() {
    val track = if (participant?.videoEnabled == true) participant?.videoTrack as? VideoTrack else null
    track?.let {
      videoRenderer?.visibility = View.VISIBLE
      // Removing the sink before adding it keeps repeated calls from attaching the same renderer
      // twice.
      track.removeSink(videoRenderer)
      track.addSink(videoRenderer)
    } ?: run {
      videoRenderer?.visibility = View.GONE

    }
  }

  fun renderScreenShare() {
    // Presence is judged by the backing _screenShareTrack field, while the rendered value is read
    // from screenShareTrack.
    val track = if (participant?._screenShareTrack != null) participant?.screenShareTrack as VideoTrack else null
    track?.let {
      videoRenderer?.visibility = View.VISIBLE
      track.removeSink(videoRenderer)
      track.addSink(videoRenderer)

    } ?: run {
      videoRenderer?.visibility = View.GONE
    }
  }

  fun release() {
    videoRenderer?.clearImage()
    videoRenderer?.release()
  }
}
