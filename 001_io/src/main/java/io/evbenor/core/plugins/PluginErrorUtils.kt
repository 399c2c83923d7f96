/*
 * Holds the plugin error codes and message texts, and names each PluginError case for the
 * formatting inherited from ErrorStringProvider.
 */
package io.evbenor.core.plugins

import io.evbenor.core.errors.ErrorStringProvider

internal object PluginErrorUtils : ErrorStringProvider<PluginError>() {
    internal const val ERR_CODE_PERMISSION_DENIED = 6000
    internal const val ERR_CODE_NOT_ACTIVE = 6001

    internal const val ERR_MSG_LAUNCH_PERMISSION_DENIED =
        "User does not have permission to launch plugins. Please allow it in the user’s preset."
    internal const val ERR_MSG_CLOSE_PERMISSION_DENIED =
        "User does not have permission to close plugins. Please allow it in the user’s preset."

    internal const val ERR_MSG_PLUGIN_NOT_ACTIVE = "Cannot send data. The plugin is inactive."

    /**
     * NotActive is one object and matches by equality; PermissionDenied instances need an is
     * check; any other subclass gets the family name.
     */
    override fun getErrorClassName(error: PluginError): String {
        return when (error) {
            PluginError.NotActive -> "NotActive"
            is PluginError.PermissionDenied -> "PermissionDenied"
            else -> "PluginError"
        }
    }
}
