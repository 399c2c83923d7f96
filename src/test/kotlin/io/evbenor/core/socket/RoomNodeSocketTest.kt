package io.evbenor.core.socket

import io.evbenor.core.socket.events.InboundMeetingEventType
import io.evbenor.core.socket.events.payloadmodel.InboundMeetingEvent
import io.evbenor.core.socket.events.payloadmodel.OutboundMeetingEvents
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketMeetingPeerUser
import io.evbenor.core.socket.events.payloadmodel.outbound.WebSocketJoinRoomModel
import io.evbenor.core.socket.events.payloadmodel.outbound.WebSocketRoomStateModel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.MeetingServer

/**
 * The room-node wire protocol against the stand-in's socket.io endpoint: requests go out as
 * OutboundMeetingEvents.SEND_MESSAGE {"type","payload"} and are answered through their ack (parsed
 * by type); pushes come on event://server-simple-message and reach the message listeners.
 */
@RunWith(RobolectricTestRunner::class)
class RoomNodeSocketTest {
    private val server = MeetingServer().start()
    private val parser = SocketMessageResponseParser()

    @After
    fun stop() = server.stop()

    private fun connect(peerId: String, name: String, events: SocketEventManager): Socket {
        val token = MeetingServer.token(mapOf("meetingId" to "m1", "participantId" to peerId, "name" to name))
        val query = mapOf("roomURL" to "m1", "peerId" to peerId, "authToken" to token, "version" to "0.5.0")
        return Socket("http://127.0.0.1:${server.port}", SocketOptions(query, SocketOptions.Transport.WEBSOCKET)) {
            on("event://server-simple-message") { message, ack ->
                events.submitMessageEvent(parser.parseResponse(message))
                ack("")
            }
        }.also { it.connect() }
    }

    private suspend fun Socket.request(type: String) =
        parser.parseResponse(emitAck(OutboundMeetingEvents.SEND_MESSAGE.eventName, """{"type":"$type"}""")!!)

    @Test
    fun joinAnswersTheRoomStateAndASecondJoinIsPushed() = runBlocking {
        val joined = Channel<InboundMeetingEvent>(Channel.UNLIMITED)
        val firstEvents = SocketEventManager().apply {
            addMessageEventListener(InboundMeetingEventType.WEB_SOCKET_PEER_JOINED, object : SocketMessageEventListener {
                override suspend fun onMessageEvent(event: InboundMeetingEvent) = joined.send(event)
            })
        }
        val first = connect("p1", "Ann", firstEvents)
        val join = first.request("joinRoom")
        assertEquals(InboundMeetingEventType.WEB_SOCKET_JOIN_ROOM, join.eventType)
        assertNotNull((join.payload as WebSocketJoinRoomModel).startedAt)

        val second = connect("p2", "Bo", SocketEventManager())
        val state = second.request("getRoomState")
        assertEquals(InboundMeetingEventType.WEB_SOCKET_ROOM_STATE, state.eventType)
        val room = (state.payload as WebSocketRoomStateModel).roomState!!
        assertEquals("Room m1" to listOf("Ann"), room.displayTitle to room.peers!!.map { it.displayName })

        second.request("joinRoom")
        val pushed = withTimeout(5000) { joined.receive() }.payload as WebSocketMeetingPeerUser
        assertEquals("p2" to "Bo", pushed.id to pushed.displayName)
        first.disconnect(); second.disconnect()
    }
}
