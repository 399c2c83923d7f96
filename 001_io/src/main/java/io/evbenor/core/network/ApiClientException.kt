/*
 * Unchecked exception that carries an HTTP status code with its message and optional cause.
 */
package io.evbenor.core.network

class ApiClientException(
    val httpStatusCode: Int,
    override val message: String,
    override val cause: Throwable? = null
) : RuntimeException(message, cause)
