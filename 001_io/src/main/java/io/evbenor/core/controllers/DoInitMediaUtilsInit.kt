/*
 * Wraps one step that starts the platform's media utilities.
 */
package io.evbenor.core.controllers

internal class DoInitMediaUtilsInit(private val controller: Controller) {

    fun run() {
        controller.platformUtilsProvider.mediaUtils.init()
    }

}
