/*
 * Integer codes for chat payload types, sent as payload_type and matched against it.
 */
package io.evbenor.core.controllers.chat

enum class MessageType(val type: Int) {
    TEXT(0),
    IMAGE(1),
    FILE(2),
}
