/*
 * Provides two coroutine scopes: a serial scope on its own named single thread, where launched
 * work runs one job at a time in order, and a callback scope on the shared Default dispatcher;
 * dispose tears down only the serial one.
 */
package io.evbenor.core

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.newSingleThreadContext

open class ControllerScopeProvider() {
    private val serialDispatcher = newSingleThreadContext("DyteScope${hashCode()}")

    val serialScope = CoroutineScope(serialDispatcher)

    val callBackScope = CoroutineScope(Dispatchers.Default)

    fun isRunningOnMainThread() = true

    open fun dispose() {
        // Cancels serial jobs before closing their thread.
        serialScope.coroutineContext.cancel()
        serialDispatcher.close()
    }
}
