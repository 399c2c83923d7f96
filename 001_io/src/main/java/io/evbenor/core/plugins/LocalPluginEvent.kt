/*
 * Gives plugin events fixed integer ids rather than ordinal order, and 21 is not among them.
 */
package io.evbenor.core.plugins

enum class LocalPluginEvent(val id: Int) {
    GET_PEER(14),
    GET_PEERS(15),
    CHAT_MESSAGE(16),
    GET_ROOM_NAME(17),
    GET_DISPLAY_TITLE(18),
    GET_PLUGIN_INITIATOR(19),
    CUSTOM_PLUGIN_EVENT_TO_PARENT(20),
    PEER_JOINED(22),
    PEER_LEFT(23),
    SEND_DATA(24)
}
