/*
 * Every method formats its text once and then fans it out. The controller always receives a single
 * string, so a cause reaches it only as its toString.
 */
package io.evbenor.core.observability

import android.util.Log
import io.evbenor.core.DyteError

/**
 * The SDK's log: every line goes to Android's log and, once a meeting's logger controller is
 * attached, into its upload batch (info and debug as log, warn as warn, error as error).
 */
object DyteLogger {
    private const val TAG = "DyteMobileClient"

    /**
     * Volatile, so a controller set on one thread is seen by logging calls on other threads.
     */
    @Volatile
    internal var loggerController: ILoggerController? = null

    fun info(message: String, data: Map<String, String>? = null) {
        val line = withData(message, data)
        Log.i(TAG, line)
        loggerController?.traceLog(line)
    }

    /**
     * Logcat gets the throwable itself for its stack trace; the upload line only appends it after
     * a colon.
     */
    fun debug(message: String, cause: Throwable? = null) {
        Log.d(TAG, message, cause)
        loggerController?.traceLog(withCause(message, cause))
    }

    fun warn(message: String, data: Map<String, String>? = null) {
        val line = withData(message, data)
        Log.w(TAG, line)
        loggerController?.traceWarning(line)
    }

    fun warn(message: String, cause: Throwable?) {
        Log.w(TAG, message, cause)
        loggerController?.traceWarning(withCause(message, cause))
    }

    fun error(message: String, throwable: Throwable? = null) {
        Log.e(TAG, message, throwable)
        loggerController?.traceError(withCause(message, throwable))
    }

    /**
     * Folds the error's code and message into the text and logs it with no throwable.
     */
    fun error(message: String, error: DyteError) {
        error("$message ${error.code} ${error.message}")
    }

    /**
     * For example, message "joined" with mapOf("peer" to "p1") gives "joined {peer=p1}"; a null or
     * empty map leaves the message unchanged.
     */
    private fun withData(message: String, data: Map<String, String>?) =
        if (data.isNullOrEmpty()) message else "$message $data"

    private fun withCause(message: String, cause: Throwable?) =
        if (cause == null) message else "$message: $cause"
}
