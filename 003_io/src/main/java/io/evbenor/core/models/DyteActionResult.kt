/*
 * Sealed outcome of an action: success, not permitted, or failure with message and exception.
 */
package io.evbenor.core.models

sealed class DyteActionResult {
    object Success : DyteActionResult()

    object ActionNotPermitted : DyteActionResult()
    class ActionFailed(val message: String, val exception: Exception) : DyteActionResult()
}
