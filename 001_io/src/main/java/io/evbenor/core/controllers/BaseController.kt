/*
 * Abstract base that hands every controller the shared container and an optional init hook.
 */
package io.evbenor.core.controllers

import io.evbenor.core.ControllerScopeProvider

abstract class BaseController(val controllerContainer: IControllerContainer): ControllerScopeProvider() {

    open fun init() {}
}
