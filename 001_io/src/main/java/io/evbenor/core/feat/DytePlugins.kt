package io.evbenor.core.feat

import io.evbenor.core.controllers.Controller

/**
 * Each getter returns whatever list the plugins controller holds at the moment of access.
 */
class DytePlugins(private val controller: Controller) {
    /**
     * Getter to fetch the available plugins in the meeting
     */
    val all: List<DytePlugin>
        get() = controller.pluginsController.getAllPlugins()

    /**
     * Getter to fetch the active plugins in the meeting
     */
    val active: List<DytePlugin>
        get() = controller.pluginsController.getActivePlugins()
}
