package io.evbenor.core.socket

/**
 * The server's ack callback of a pushed event; called with the answer (the code answers "").
 */
typealias OnDone = (String) -> Unit
