/*
 * Contract for logging at three severities, attaching organization and room context, and pushing
 * all logs at once.
 */
package io.evbenor.core.observability

interface ILoggerController {
    fun traceLog(message: String)
    fun traceWarning(message: String)
    fun traceError(message: String)
    fun setPostInitInfo(organizationId: String, roomName: String)
    fun pushAllNow()
}
