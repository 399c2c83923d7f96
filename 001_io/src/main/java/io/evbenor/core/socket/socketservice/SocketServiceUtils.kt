/*
 * Defines the integer event identifiers used on the socket, split into room events and media
 * events. Each enum constant passes its slug through a generator function that adds a group
 * prefix, and the resulting id is the value that identifies the event. Room ids put a base into
 * the upper bits, while media ids set bit 24.
 */
package io.evbenor.core.socket.socketservice

object SocketServiceUtils {

    enum class RoomEvent(slug: Int) {
        GET_PEER_INFO(0),
        UPDATE_PEER_INFO(1),
        GET_ROOM_PEERS_INFO(2),
        JOIN_ROOM(3),
        LEAVE_ROOM(4),
        GET_ROOM_INFO(5),
        UPDATE_ROOM_INFO(6),
        CLOSE_ROOM(7),
        STARTED(8),
        STOPPED(9),
        ERRORED(10),

        GET_STAGE_PEERS(11),
        GET_STAGE_REQUESTS(12),
        REQUEST_STAGE_ACCESS(13),
        CANCEL_STAGE_REQUEST(14),
        GRANT_STAGE_REQUEST(15),
        DENY_STAGE_REQUEST(16),
        ROOM_PEER_COUNT(17),

        // Stage
        JOIN_STAGE(18),
        LEAVE_STAGE(19),

        BROADCAST_MESSAGE(20),
        BROADCAST_TO_PEERS(21),

        RECORDING_STARTED(22),
        RECORDING_STOPPED(23),
        RECORDING_PAUSED(24),

        GET_WAITING_ROOM_REQUESTS(25),
        ACCEPT_WAITING_ROOM_REQUESTS(26),
        DENY_WAITING_ROOM_REQUESTS(27),
        WAITING_ROOM_REQUEST_ACCEPTED(28),
        WAITING_ROOM_REQUEST_REJECTED(29);

        private var base: Int = 0

        /**
         * Base is 0 for every constant, so each room id equals its slug; for example, JOIN_ROOM
         * becomes (0 shl 16) + 3 = 3.
         */
        val id = generateSocketEventId(base, slug)
    }

    /**
     * The base occupies bits 16 and up. For example, base 1 with slug 2 gives 65538. A slug of
     * 65536 or more would overflow into the base bits.
     */
    fun generateSocketEventId(eventBase: Int, slug: Int): Int {
        return (eventBase shl 16) + slug;
    }

    enum class MediaEvent(slug: Int) {
        UNKNOWN(0),
        CREATE_WEBRTC_TRANSPORT(1),
        PRODUCE(2),
        CONSUME(3),
        TOGGLE_PRODUCER(4),
        TOGGLE_CONSUMER(5),
        CLOSE_PRODUCER(6),
        CLOSE_CONSUMER(7),

        JOIN_ROOM(16),
        LEAVE_ROOM(17),
        SELECTED_PEER(18),
        GLOBAL_PIN_PEER(19),
        SELF_JOIN_COMPLETE(20),

        PEER_JOINED_BROADCAST(25),
        PEER_LEAVE_BROADCAST(26),
        PEER_PRODUCER_CREATE_BROADCAST(27),
        PEER_PRODUCER_TOGGLE_BROADCAST(28),
        PEER_PRODUCER_CLOSE_BROADCAST(29),
        GLOBAL_PEER_PIN_BROADCAST(30),

        RECORDING_STARTED_BROADCAST(31),
        RECORDING_STOPPED_BROADCAST(32),
        MEDIA_ROOM_TERMINATION_BROADCAST(33),

        SELECTED_PEER_DIFF(40),

        RENEGOTIATE_SESSION_DESCRIPTION(50),

        KICK_PEER(90),

        KICK_ALL(91),

        HOST_CONTROL_PEER(93),

        HOST_CONTROL_ALL_PEERS(94);

        val id = generateMediaEventId(slug)
    }

    /**
     * Sets bit 24 on the slug, so MediaEvent.JOIN_ROOM (slug 16) becomes 16777232, while
     * RoomEvent.JOIN_ROOM is 3. This keeps media ids apart from room ids.
     */
    fun generateMediaEventId(slug: Int): Int {
        return (1 shl 24) or slug
    }
}
