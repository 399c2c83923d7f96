/*
 * Contract for recording log, warning and error messages and flushing them.
 */
package io.evbenor.core.observability

interface IDyteLoggerController {
    fun traceLog(message: String)
    fun traceWarning(message: String)
    fun traceError(message: String)
    fun pushAllNow()
}
