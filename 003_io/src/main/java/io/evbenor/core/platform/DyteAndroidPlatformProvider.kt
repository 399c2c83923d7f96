/*
 * Creates and hands out the Android platform utilities in two phases. The constructor builds the
 * peer-connection and platform utilities, and init stores the controller container and builds the
 * logger, media, MediaSoup and video utilities. Getters for that second group throw until init has
 * run.
 */
package io.evbenor.core.platform

import android.app.Activity
import io.evbenor.core.controllers.IControllerContainer

class DyteAndroidPlatformProvider(
    activity: Activity
) : IDytePlatformUtilsProvider {

    /**
     * Reading this before init throws UninitializedPropertyAccessException.
     */
    private lateinit var _controllerContainer : IControllerContainer

    private var platformUtilsImpl : DyteAndroidPlatform? = null

    private var loggerUtils : DyteAndroidLogger? = null

    private var mediaUtils : DyteAndroidMedia? = null

    private var peerConnectionUtils : DyteAndroidPeerConnection? = null

    private var mediaSoupUtils : DyteAndroidMediaSoup? = null

    private var videoUtils : DyteAndroidVideoUtils? = null

    /**
     * These take only the provider, so they can exist before any container; they reach it through
     * this later.
     */
    init {
        peerConnectionUtils = DyteAndroidPeerConnection(this)
        platformUtilsImpl = DyteAndroidPlatform(activity,this)
    }

    override fun init(controllerContainer: IControllerContainer) {
        _controllerContainer = controllerContainer
        loggerUtils = DyteAndroidLogger()
        mediaUtils = DyteAndroidMedia(this)
        mediaSoupUtils = DyteAndroidMediaSoup()
        videoUtils = DyteAndroidVideoUtils(this)
    }

    override fun getPlatformUtils(): IDytePlatformUtils {
        // requireNotNull throws IllegalArgumentException for a utility not yet created.
        return requireNotNull(platformUtilsImpl)
    }

    override fun getLogger(): IDyteLoggerUtils {
        return requireNotNull(loggerUtils)
    }

    override fun getMediaUtils(): IDyteMediaUtils {
        return requireNotNull(mediaUtils)
    }

    override fun getPeerConnectionUtils(): IDytePeerConnectionUtils {
        return requireNotNull(peerConnectionUtils)
    }

    override fun getMediaSoupUtils(): IDyteMediaSoupUtils {
        return requireNotNull(mediaSoupUtils)
    }

    override fun getControllerContainer(): IControllerContainer {
        return _controllerContainer;
    }

    /**
     * Builds a new web view on each call; nothing is cached.
     */
    override fun createWebView(): IDyteWebView {
        return DyteAndroidWebView(this)
    }

    override fun getVideoUtils(): IDyteVideoUtils {
        return requireNotNull(videoUtils);
    }
}
