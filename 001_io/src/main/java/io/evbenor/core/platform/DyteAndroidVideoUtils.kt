/*
 * Caches one VideoView per participant id, with camera video and screen share in separate maps.
 * The first request for an id builds the view on the activity, sets it up with the controller
 * container and stores it. Later requests return that same instance. destroyView drops the id from
 * both maps, and destroyAll releases and clears the camera map.
 */
package io.evbenor.core.platform

import android.content.Context
import io.evbenor.core.VideoView
import io.evbenor.core.feat.DyteMeetingParticipant
import io.evbenor.core.models.DyteJoinedMeetingParticipant
import io.evbenor.core.models.DyteScreenShareMeetingParticipant

class DyteAndroidVideoUtils (private val utilsProvider: IDytePlatformUtilsProvider): IDyteVideoUtils {
    /**
     * Keys are participant ids, so a participant present in both maps has two independent views.
     */
    private val videoViews = HashMap<String, VideoView>()
    private val screenShareViews = HashMap<String, VideoView>()

    override fun getVideoView (participant: DyteJoinedMeetingParticipant): VideoView {
        return if (videoViews.containsKey(participant.id)) {
            videoViews.getValue(participant.id)
        } else {
            // The context comes from the platform utils reached through the controller container
            // rather than from utilsProvider directly.
            val activity = this.utilsProvider.getControllerContainer().platformUtilsProvider.platformUtils.getActivity() as Context
            val videoView = VideoView(activity)
            videoView.setup(utilsProvider.getControllerContainer(), participant)
            // From here on, any participant object with this id gets this view, even if its other
            // fields differ.
            videoViews[participant.id] = videoView
            videoView
        }

    }
    override fun getScreenShareView (participant: DyteScreenShareMeetingParticipant): VideoView {
        return if (screenShareViews.containsKey(participant.id)) {
            screenShareViews.getValue(participant.id)
        } else {
            val activity = utilsProvider.getControllerContainer().platformUtilsProvider.platformUtils.getActivity() as Context
            val videoView = VideoView(activity)
            videoView.setup(utilsProvider.getControllerContainer(), participant)
            screenShareViews[participant.id] = videoView
            videoView
        }
    }

    override fun destroyView(participant: DyteMeetingParticipant) {
        videoViews.remove(participant.id)
        screenShareViews.remove(participant.id)
    }

    override fun destroyAll() {
        // Each camera view is released before the map is emptied, so later getVideoView calls
        // build new views.
        videoViews.values.forEach { it.release() }
        videoViews.clear()
    }
}
