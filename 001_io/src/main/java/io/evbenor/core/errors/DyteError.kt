/*
 * Implementers supply a numeric code and a message, which ErrorStringProvider formats.
 */
package io.evbenor.core.errors

/**
 * What every feature error (polls, plugins, recording) carries: its code and its message.
 */
interface DyteError {
    val code: Int
    val message: String
}
