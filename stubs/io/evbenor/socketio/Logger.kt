// Stands in for the maker's socket.io client library (io.evbenor.socketio): its log hook, fed
// from the log of io.socket:socket.io-client, to which the socket is handed on.
package io.evbenor.socketio

import java.util.logging.Handler
import java.util.logging.Level
import java.util.logging.LogRecord

interface ExternalLogger {
    fun debug(message: String)
    fun info(message: String)
    fun warn(message: String, cause: Throwable?)
    fun error(message: String, cause: Throwable?)
}

object Logger {
    private val root = java.util.logging.Logger.getLogger("io.socket")
    private var handler: Handler? = null

    fun setExternalLogger(logger: ExternalLogger) {
        handler?.let { root.removeHandler(it) }
        handler = object : Handler() {
            override fun publish(record: LogRecord) {
                val message = record.message ?: return
                when {
                    record.level.intValue() >= Level.SEVERE.intValue() -> logger.error(message, record.thrown)
                    record.level.intValue() >= Level.WARNING.intValue() -> logger.warn(message, record.thrown)
                    record.level.intValue() >= Level.INFO.intValue() -> logger.info(message)
                    else -> logger.debug(message)
                }
            }

            override fun flush() {}
            override fun close() {}
        }.also { root.addHandler(it) }
    }
}
