/*
 * Plugin errors pair a numeric code with a message taken from PluginErrorUtils, and toString hands
 * formatting to that same object's errorToString.
 */
package io.evbenor.core.plugins

import io.evbenor.core.errors.DyteError

sealed class PluginError(override val code: Int, override val message: String) : DyteError {
    object NotActive :
        PluginError(
                code = PluginErrorUtils.ERR_CODE_NOT_ACTIVE,
                message = PluginErrorUtils.ERR_MSG_PLUGIN_NOT_ACTIVE,
            )

    /**
     * Only this case takes caller-supplied text.
     */
    class PermissionDenied(errorMessage: String) :
        PluginError(code = PluginErrorUtils.ERR_CODE_PERMISSION_DENIED, message = errorMessage)

    override fun toString(): String {
        return PluginErrorUtils.errorToString(this)
    }
}
