/*
 * Builds and holds one instance of each Android platform helper and passes itself to most of them,
 * so they reach one another through this provider and its controller container. init stores the
 * container and constructs every helper, and the overridden properties then hand those same
 * instances out. createWebView is the exception, making a new web view on every call.
 */
package io.evbenor.core.platform

import android.app.Activity
import io.evbenor.core.controllers.IControllerContainer
import io.evbenor.core.models.VideoScaleType

/**
 * The activity goes only to the platform helper and the permissions helper; the others get this
 * provider instead.
 */
class DyteAndroidPlatformProvider(
    private val activity: Activity,
    val videoScaleType: VideoScaleType = VideoScaleType.SCALE_ASPECT_FIT
):
    IDytePlatformUtilsProvider {
    private lateinit var _controllerContainer: IControllerContainer
    private var loggerUtils: DyteAndroidLogger? = null
    private var _mediaUtils: DyteAndroidMedia? = null
    private var _videoUtils: DyteAndroidVideoUtils? = null
    private var _peerConnectionUtils: DyteAndroidPeerConnection? = null
    private var _mediaSoupUtils: DyteAndroidMediaSoup? = null

    private var platformPermissionsUtils: DyteAndroidPlatformPermissions? = null
    private var _platformUtils: DyteAndroidPlatform? = null

    /**
     * Must run before any getter below; until then each getter throws from requireNotNull, and
     * getControllerContainer throws because the lateinit is unset.
     */
    override fun init(controllerContainer: IControllerContainer) {
        // The container is stored before the helpers are built, so any helper that calls
        // getControllerContainer while being constructed finds it set.
        this._controllerContainer = controllerContainer

        this.loggerUtils = DyteAndroidLogger()
        this._mediaUtils = DyteAndroidMedia(this)
        this._videoUtils = DyteAndroidVideoUtils(this)
        this._peerConnectionUtils = DyteAndroidPeerConnection(this)
        this._mediaSoupUtils = DyteAndroidMediaSoup()
        this._platformUtils = DyteAndroidPlatform(this.activity, this)
        // Calling init again replaces every helper with a fresh instance, so references obtained
        // earlier stop matching the getters.
        this.platformPermissionsUtils = DyteAndroidPlatformPermissions(this.activity)
    }

    override val platformUtils: IDytePlatformUtils
        get() = requireNotNull(this._platformUtils)

    override val logger: IDyteLoggerUtils
        get() = requireNotNull(this.loggerUtils)

    override val mediaUtils: IDyteMediaUtils
        get() = requireNotNull(this._mediaUtils)

    override val peerConnectionUtils: IDytePeerConnectionUtils
        get() = requireNotNull(this._peerConnectionUtils)

    override val mediaSoupUtils: IDyteMediaSoupUtils
        get() = requireNotNull(this._mediaSoupUtils)

    override fun getControllerContainer(): IControllerContainer = this._controllerContainer

    override fun createWebView(): IDyteWebView {
        // Not cached: each call builds a new view bound to this provider.
        return DyteAndroidWebView(this)
    }

    override val videoUtils: IDyteVideoUtils
        get() = requireNotNull(this._videoUtils)

    override val permissionUtils: IDytePlatformPermissionUtils
        get() = requireNotNull(this.platformPermissionsUtils)
}
