/*
 * Shows the local user's tile, with a WebRTC surface renderer for the camera track, an initials
 * label as the fallback, a name label, and mic and camera icons that act as toggles. Every
 * constructor calls init, which inflates the layout and caches the child views that all other
 * methods use. render stores the track, initialises the renderer once and hooks the track to it.
 * setListener wires the icon taps to caller callbacks and to the stored track. release frees the
 * renderer, disposes the track and clears the flag so that a later render initialises the renderer
 * again.
 */
package io.evbenor.core.media

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import io.evbenor.core.R
import io.evbenor.core.Utils
import org.webrtc.EglBase
import org.webrtc.SurfaceViewRenderer
import org.webrtc.VideoTrack

class SelfView : FrameLayout {

    private lateinit var videoRenderer: SurfaceViewRenderer
    private lateinit var ivCamera: ImageView
    private lateinit var ivMic: ImageView
    private lateinit var tvName: TextView
    private lateinit var tvInitials: TextView
    private lateinit var cvVideoContainer: CardView

    /**
     * Both flags start true, so the first tap on each icon turns that medium off and reports false
     * to the callback.
     */
    private var isAudioEnabled = true
    private var isVideoEnabled = true
    private var videoTrack: VideoTrack? = null
    /**
     * This flag guards videoRenderer.init, because a SurfaceViewRenderer needs an EGL context
     * before it can draw frames.
     */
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
        // The layout is inflated with attachToRoot false and then added explicitly, so its root
        // becomes the single child of this FrameLayout.
        val view = LayoutInflater.from(context).inflate(R.layout.view_self, this, false)
        addView(view)
        videoRenderer = view.findViewById(R.id.video_renderer)
        ivMic = view.findViewById(R.id.ivMic)
        ivCamera = view.findViewById(R.id.ivVideo)
        tvName = view.findViewById(R.id.tvName)
        tvInitials = view.findViewById(R.id.tvSelfInitials)
        cvVideoContainer = view.findViewById(R.id.cvVideoContainer)
    }


    /**
     * Calling this again replaces the earlier click listeners. Each tap flips the flag, calls the
     * callback with the new value and then swaps the icon. For example, the first mic tap turns
     * true into false, calls onAudioToggle(false) and shows the mic-off icon.
     */
    fun setListener(onAudioToggle: (Boolean) -> Unit, onVideoToggle: (Boolean) -> Unit) {

        ivMic.setOnClickListener {
            isAudioEnabled = !isAudioEnabled
            onAudioToggle(isAudioEnabled)
            if (isAudioEnabled) {
                ivMic.setImageResource(R.drawable.ic_baseline_mic_24)
            } else {
                ivMic.setImageResource(R.drawable.ic_baseline_mic_off_24)
            }
        }

        ivCamera.setOnClickListener {
            isVideoEnabled = !isVideoEnabled
            onVideoToggle(isVideoEnabled)
            if (isVideoEnabled) {
                ivCamera.setImageResource(R.drawable.ic_baseline_videocam_24)
                tvInitials.visibility = GONE
                videoRenderer.visibility = VISIBLE
            } else {
                ivCamera.setImageResource(R.drawable.ic_baseline_videocam_off_24)
                tvInitials.visibility = VISIBLE
                videoRenderer.visibility = GONE
            }
            // The stored track is switched on or off as well as the UI. Before render has stored a
            // track, only the icons, visibility and callback change.
            videoTrack?.setEnabled(isVideoEnabled)
        }
    }

    /**
     * A null track shows the initials in place of video, and the container card is made visible in
     * both cases.
     */
    fun render(videoTrack: VideoTrack?, eglContext: EglBase.Context) {
        this.videoTrack = videoTrack
        if (!isEglContextAttached) {
            videoRenderer.init(eglContext, null)
            isEglContextAttached = true
        }
        if (videoTrack != null) {
            tvInitials.visibility = GONE
            // The track is enabled on every render whatever isVideoEnabled currently holds.
            this.videoTrack?.setEnabled(true)
            this.videoTrack?.addSink(videoRenderer)
            videoRenderer.visibility = VISIBLE
        } else {
            videoRenderer.visibility = GONE
            tvInitials.visibility = VISIBLE
        }
        cvVideoContainer.visibility = VISIBLE
    }

    fun refreshName(name: String) {
        // The initials are set even for an empty name. In that case only the name label is hidden.
        tvInitials.text = Utils.getInitialsFromName(name)
        if (name.isNotEmpty()) {
            tvName.visibility = VISIBLE
            tvName.text = name
        } else {
            tvName.visibility = GONE
        }
    }

    fun release() {
        isEglContextAttached = false
        videoRenderer.release()
        // The track is disposed here, not just detached from the renderer.
        videoTrack?.dispose()
    }


}
