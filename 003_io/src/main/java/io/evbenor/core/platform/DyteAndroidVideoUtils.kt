/*
 * Caches one camera view and one screen-share view per participant id, in two separate maps. The
 * first request builds a view from the Activity, sets it up and renders it. Each later request
 * re-renders and returns the cached view.
 */
package io.evbenor.core.platform

import android.content.Context
import io.evbenor.core.VideoView
import io.evbenor.core.models.DyteMeetingParticipant

class DyteAndroidVideoUtils(private val utilsProvider: IDytePlatformUtilsProvider): IDyteVideoUtils{
    private val videoViews = HashMap<String, VideoView>();
    private val screenShareViews = HashMap<String, VideoView>();

    override fun getVideoView(participant: DyteMeetingParticipant): VideoView {
        if(videoViews.containsKey(participant.id)){
            val view = videoViews.getValue(participant.id)
            view.renderVideo(); //need to refresh video here
            return view;
        }
        // The Activity arrives through the container's platform provider as Any and is cast to
        // Context; setup must run before the first render.
        val videoView = VideoView(utilsProvider.getControllerContainer().platformUtilsProvider.getPlatformUtils().getActivity() as Context);
        videoView.setup(utilsProvider.getControllerContainer(),participant);
        videoViews[participant.id] = videoView;
        videoView.renderVideo();
        return videoView;
    }

    override fun getScreenShareView(participant: DyteMeetingParticipant): VideoView {
        if(screenShareViews.containsKey(participant.id)){
            val view = screenShareViews.getValue(participant.id)
            view.renderScreenShare(); //need to refresh screenshare here
            return view;
        }
        val videoView = VideoView(utilsProvider.getControllerContainer().platformUtilsProvider.getPlatformUtils().getActivity() as Context);
        videoView.setup(utilsProvider.getControllerContainer(),participant);
        screenShareViews[participant.id] = videoView;
        videoView.renderScreenShare();
        return videoView;
    }

    /**
     * Drops only the camera view; a screen-share view for the same id stays in its map and is
     * reused.
     */
    override fun destroyView(participant: DyteMeetingParticipant) {
        videoViews.remove(participant.id);
    }

}
