/*
 * A two-method switch: one call sets the flag, the other reads it.
 */
package io.evbenor.core.platform

/**
 * Whether the SDK's own diagnostic logging (e.g. of HTTP traffic) is on.
 */
interface IDyteLoggerUtils {
    fun enableLogger(enable: Boolean)

    fun isLoggerEnabled(): Boolean
}
