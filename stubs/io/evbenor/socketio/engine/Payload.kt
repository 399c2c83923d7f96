// Stands in for the maker's socket.io client library (io.evbenor.socketio.engine): reads an
// element of a socket.io event's arguments (a string, or a JSON value of io.socket's client) as text.
package io.evbenor.socketio.engine

fun Any?.asString(): String? = when (this) {
    null -> null
    is String -> this
    else -> toString()
}
