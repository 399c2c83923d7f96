/*
 * Keeps the flag in memory; it is off until enableLogger(true) is called.
 */
package io.evbenor.core.platform

class DyteAndroidLogger : IDyteLoggerUtils {
    private var enabled = false

    override fun enableLogger(enable: Boolean) {
        enabled = enable
    }

    override fun isLoggerEnabled(): Boolean = enabled
}
