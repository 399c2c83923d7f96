// Stand-in for the maker's Hive SFU client io.evbenor.media (no registry serves it): the logger the media clients write to.
package io.evbenor.media.utils

interface IMediaClientLogger {
    fun traceError(message: String)
    fun traceLog(message: String)
    fun traceWarning(message: String)
}
