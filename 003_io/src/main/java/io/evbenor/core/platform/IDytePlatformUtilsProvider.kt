/*
 * Gathers the platform services behind one object that DyteAndroidWebView and other classes
 * receive. init takes the controller container, and web views come from the createWebView call
 * rather than from a property.
 */
package io.evbenor.core.platform

import io.evbenor.core.controllers.IControllerContainer

internal interface IDytePlatformUtilsProvider {
    fun init(controllerContainer: IControllerContainer)

    val platformUtils: IDytePlatformUtils

    val logger: IDyteLoggerUtils

    val mediaUtils: IDyteMediaUtils

    val peerConnectionUtils: IDytePeerConnectionUtils

    val mediaSoupUtils: IDyteMediaSoupUtils

    val controllerContainer: IControllerContainer

    fun createWebView(): IDyteWebView

    val videoUtils: IDyteVideoUtils
}
