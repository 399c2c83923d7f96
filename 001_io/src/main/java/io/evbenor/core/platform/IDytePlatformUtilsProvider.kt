package io.evbenor.core.platform

import io.evbenor.core.controllers.IControllerContainer

/**
 * Platform supplies the actual; init takes the controller container that getControllerContainer
 * later returns.
 */
internal expect interface IDytePlatformUtilsProvider {
    fun init(controllerContainer: IControllerContainer)

    fun getPlatformUtils(): IDytePlatformUtils
    fun getLogger(): IDyteLoggerUtils
    fun getMediaUtils(): IDyteMediaUtils
    fun getControllerContainer(): IControllerContainer

    fun createWebView(): IDyteWebView

    fun getVideoUtils(): IDyteVideoUtils

    fun getPermissionUtils(): IDytePlatformPermissionUtils
}
