/*
 * Keeps one shared video scale setting and builds each DyteMobileClient around an Android platform
 * provider made from the given activity and that setting.
 */
package io.evbenor.core

import android.app.Activity
import io.evbenor.core.models.VideoScaleType
import io.evbenor.core.platform.DyteAndroidPlatformProvider

object DyteMeetingBuilder {
    /**
     * Because this lives on an object, the value persists across builds until it is changed again.
     */
    private var videoScaleType: VideoScaleType = VideoScaleType.SCALE_ASPECT_FIT

    /**
     * Returns the builder itself, so calls can be chained before build.
     */
    fun setVideoScaleType(videoScaleType: VideoScaleType) = apply {
        this.videoScaleType = videoScaleType
    }

    fun build(activity: Activity): DyteMobileClient {
        val platformProvider = DyteAndroidPlatformProvider(activity, videoScaleType)
        return DyteMobileClient(platformProvider)
    }
}
