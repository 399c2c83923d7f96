/*
 * Forwards error, log and warning messages from the media client's logging interface to the core
 * logger controller, exactly as HiveLogger does.
 */
package io.evbenor.core.media

import io.evbenor.core.observability.ILoggerController
import io.evbenor.media.utils.IMediaClientLogger

class MediasoupLoggger(private val logger: ILoggerController) : IMediaClientLogger {
    override fun traceError(message: String) {
        logger.traceError(message)
    }

    override fun traceLog(message: String) {
        logger.traceLog(message)
    }

    override fun traceWarning(message: String) {
        logger.traceWarning(message)
    }
}
