/*
 * Shows a single participant's camera video or a participant's screen share in a tile, with a
 * WebRTC surface renderer, mic and camera icons, a name and an initials fallback. Each render
 * first detaches whatever track it attached last time. It then picks the screen-share path or the
 * camera path, initialises the renderer with the shared root EGL context if it has not been, and
 * hooks up the new track. refresh then sets the icons and labels from the participant's flags. At
 * most one track feeds the renderer at a time, and release detaches it and frees the renderer.
 */
package io.evbenor.core.media

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import io.evbenor.core.DyteMobileClient
import io.evbenor.core.R
import io.evbenor.core.Utils
import io.evbenor.core.feat.DyteMeetingParticipant
import io.evbenor.core.models.DyteScreenShareMeetingParticipant
import io.evbenor.core.models.DyteSelfParticipant
import io.evbenor.webrtc.WebRtc
import org.webrtc.SurfaceViewRenderer
import org.webrtc.VideoTrack

class VideoView : FrameLayout, VideoRenderer {

    private lateinit var videoRenderer: SurfaceViewRenderer
    private lateinit var ivCamera: ImageView
    private lateinit var ivMic: ImageView
    private lateinit var tvName: TextView
    private lateinit var tvInitials: TextView
    private lateinit var cvVideoContainer: CardView

    /**
     * This is null whenever nothing is attached. A render that ends in the invisible branch
     * therefore leaves nothing for the next render or release to remove.
     */
    private var videoTrack: VideoTrack? = null
    private var isEglContextAttached = false

    constructor (context: Context) : super(context) {
        init(context)
    }

    constructor (context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor (context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        init(context)
    }

    private fun init(context: Context) {
        // The layout root is added as the single child of this FrameLayout, and its views are
        // cached for render and refresh.
        val view = LayoutInflater.from(context).inflate(R.layout.view_video, this, false)
        addView(view)
        videoRenderer = view.findViewById(R.id.video_renderer)
        ivMic = view.findViewById(R.id.ivMic)
        ivCamera = view.findViewById(R.id.ivVideo)
        tvName = view.findViewById(R.id.tvName)
        tvInitials = view.findViewById(R.id.tvSelfInitials)
        cvVideoContainer = view.findViewById(R.id.cvVideoContainer)
    }

    override fun render(
        dyteParticipant: DyteMeetingParticipant,
        client: DyteMobileClient,
        onTop: Boolean,
        isScreenSharePeer: Boolean
    ) {
        // The old sink is removed first so that a reused tile does not keep drawing the previous
        // participant's frames.
        this.videoTrack?.removeSink(videoRenderer)
        this.videoTrack = null
        // screen share video
        if (isScreenSharePeer) {
            // A screen share is shown whenever it is requested, and its icons are hidden later in
            // refresh.
            cvVideoContainer.visibility = VISIBLE
            videoRenderer.visibility = VISIBLE
            // Screen-share rendering assumes a DyteScreenShareMeetingParticipant with a track and
            // fails otherwise; it skips the videoEnabled check.
            val videoTrack = (dyteParticipant as DyteScreenShareMeetingParticipant).screenShareTrack!!.videoTrack
            if (!isEglContextAttached) {
                // The renderer is initialised with the shared root EGL context once; later calls
                // skip it until the flag is cleared.
                videoRenderer.init(WebRtc.rootEglBase.eglBaseContext, null)
                isEglContextAttached = true
            }
            // The track is kept so its sink can be removed on the next render or on release.
            this.videoTrack = videoTrack
            videoTrack.addSink(videoRenderer)
        } else {
            val videoTrack = dyteParticipant.videoTrack?.videoTrack
            // Camera video needs both the flag and a track. For example, videoEnabled true with no
            // track falls to the invisible branch.
            if (dyteParticipant.videoEnabled && videoTrack != null) {
                if (!isEglContextAttached) {
                    videoRenderer.init(WebRtc.rootEglBase.eglBaseContext, null)
                    isEglContextAttached = true
                }
                cvVideoContainer.visibility = VISIBLE
                videoRenderer.visibility = VISIBLE
                // An overlay surface draws over ordinary video surfaces. It is used for a tile
                // marked onTop and for the local participant.
                if (onTop || dyteParticipant is DyteSelfParticipant) {
                    videoRenderer.setZOrderMediaOverlay(true)
                } else {
                    videoRenderer.setZOrderMediaOverlay(false)
                }
                // The track is kept so its sink can be removed on the next render or on release.
                this.videoTrack = videoTrack
                videoTrack.addSink(videoRenderer)
            } else {
                // INVISIBLE keeps the tile's layout size, unlike GONE, so the surrounding views do
                // not shift.
                cvVideoContainer.visibility = INVISIBLE
                videoRenderer.visibility = INVISIBLE
            }
        }
        // This runs on every branch, so labels and icons update even when no video is attached.
        refresh(dyteParticipant, isScreenSharePeer)
    }

    private fun refresh(dyteParticipant: DyteMeetingParticipant, isScreenSharePeer: Boolean) {
        if (dyteParticipant.audioEnabled) {
            ivMic.setImageResource(R.drawable.ic_baseline_mic_24)
        } else {
            ivMic.setImageResource(R.drawable.ic_baseline_mic_off_24)
        }

        // A screen share counts as video on, so the initials stay hidden over the shared screen.
        if (dyteParticipant.videoEnabled || isScreenSharePeer) {
            ivCamera.setImageResource(R.drawable.ic_baseline_videocam_24)
            tvInitials.visibility = GONE
        } else {
            tvInitials.visibility = VISIBLE
            ivCamera.setImageResource(R.drawable.ic_baseline_videocam_off_24)
        }

        if (isScreenSharePeer) {
            // The label is the participant's name followed by 's Screen.
            tvName.text = "${dyteParticipant.name}'s Screen"
            ivMic.visibility = GONE
            ivCamera.visibility = GONE
        } else {
            tvName.text = dyteParticipant.name
        }
        // The initials come from the participant name for both kinds of tile.
        tvInitials.text = Utils.getInitialsFromName(dyteParticipant.name)
    }

    /**
     * The sink is removed before the renderer is released, so the track stops delivering frames to
     * it. Unlike SelfView, the track is not disposed here.
     */
    fun release() {
        videoTrack?.removeSink(videoRenderer)
        videoTrack = null
        videoRenderer.release()
        // Clearing the flag lets a later render initialise the renderer again.
        if (isEglContextAttached) {
            isEglContextAttached = false
        }
    }
}
