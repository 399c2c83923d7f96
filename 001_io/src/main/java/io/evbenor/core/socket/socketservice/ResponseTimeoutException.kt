package io.evbenor.core.socket.socketservice

/**
 * Thrown by requestResponse when no answer with the request's id arrives in time.
 */
class ResponseTimeoutException(message: String) : Exception(message)
