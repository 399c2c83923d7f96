// Stand-in for the maker's mediasoup client io.evbenor.mediasoup (no registry serves it): the library set-up; it keeps the log handler and loads no native code.
package io.evbenor.mediasoup

import android.content.Context
import org.webrtc.Logging

interface LogHandler {
    fun log(priority: Int, tag: String?, t: Throwable?, message: String?, vararg args: Any?)
}

class MediasoupException(message: String) : Exception(message)

object MediasoupClient {
    var logHandler: LogHandler? = null
        private set

    fun initialize(
        appContext: Context,
        logHandler: LogHandler?,
        loggerEnabled: Boolean,
        loggerRemoteUrl: String?,
        loggerRemoteSeverity: Logging.Severity,
        libSoName: String
    ) {
        this.logHandler = logHandler
    }
}
