// Stands in for the sockrates client library's request-response result
// (io.evbenor.sockrates.client): the answer frame, or why there is none.
package io.evbenor.sockrates.client

sealed class SockratesResult<out T> {
    data class Success<out T>(val value: T) : SockratesResult<T>()
    data class Failure(val reason: RequestResponseFailureReason) : SockratesResult<Nothing>()
}

sealed class RequestResponseFailureReason {
    data class ResponseTimeout(val timeoutInMillis: Long) : RequestResponseFailureReason()
    object SocketNotConnected : RequestResponseFailureReason()
    object Other : RequestResponseFailureReason()
}
