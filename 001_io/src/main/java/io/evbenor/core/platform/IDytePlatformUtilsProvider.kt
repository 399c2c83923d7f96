/*
 * Bundles the platform, logging, media, peer-connection, media soup, video and permission services
 * behind one provider, along with a method that creates web views.
 */
package io.evbenor.core.platform

import io.evbenor.core.controllers.IControllerContainer

/**
 * init takes the controller container that getControllerContainer later returns.
 */
interface IDytePlatformUtilsProvider {
    fun init(controllerContainer: IControllerContainer)

    val platformUtils: IDytePlatformUtils
    val logger: IDyteLoggerUtils
    val mediaUtils: IDyteMediaUtils
    val peerConnectionUtils: IDytePeerConnectionUtils
    val mediaSoupUtils: IDyteMediaSoupUtils
    fun getControllerContainer(): IControllerContainer

    fun createWebView(): IDyteWebView

    val videoUtils: IDyteVideoUtils

    val permissionUtils: IDytePlatformPermissionUtils
}
