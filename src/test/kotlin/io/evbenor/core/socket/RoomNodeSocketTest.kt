/*
 * Reaches past the public client into Ann's controller to test the socket controller directly. The
 * server keeps each peer's connection link, and the query on that link is compared with what the
 * meta controller holds. A WEB_SOCKET_PEER_JOINED listener is then fed by Bob's join, and the raw
 * answer to GET_ROOM_STATE is run through the response parser.
 */
package io.evbenor.core.socket

import io.evbenor.core.TestClient
import io.evbenor.core.socket.events.InboundMeetingEventType
import io.evbenor.core.socket.events.OutboundMeetingEventType
import io.evbenor.core.socket.events.payloadmodel.InboundMeetingEvent
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketMeetingPeerUser
import io.evbenor.core.socket.events.payloadmodel.outbound.WebSocketRoomStateModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.MeetingServer
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The client's RoomNodeSocketService against the stand-in's socket.io endpoint: it connects with
 * the query it builds, a request is answered through its ack and parsed by type, and a push
 * reaches the message listener registered for its type.
 */
@RunWith(RobolectricTestRunner::class)
class RoomNodeSocketTest {
    private val server = MeetingServer().start()

    @After
    fun stop() = server.stop()

    @Test
    fun requestsAreAnsweredThroughTheAckAndPushesReachTheirListeners() {
        val ann = TestClient.joined(server, "m1", "Ann")
        val controller = ann.controller
        val socket = controller.socketController
        // getValue throws if no peer with Ann's peer id ever connected, and link!! fails if it has
        // no link.
        val query = server.room("m1").peers.getValue(controller.metaController.peerId).link!!.query
        assertEquals(listOf("m1", controller.metaController.peerId, "0.5.0"), listOf(query["roomURL"], query["peerId"], query["version"]))
        assertEquals(controller.metaController.authToken, query["authToken"])

        val joins = CopyOnWriteArrayList<WebSocketMeetingPeerUser>()
        // For this event type the payload is expected to be parsed as a WebSocketMeetingPeerUser,
        // so the cast fails on anything else.
        socket.addMessageEventListener(InboundMeetingEventType.WEB_SOCKET_PEER_JOINED, object : SocketMessageEventListener {
            override suspend fun onMessageEvent(event: InboundMeetingEvent) { joins += event.payload as WebSocketMeetingPeerUser }
        })
        TestClient.joined(server, "m1", "Bob", "participant")
        ann.await("Bob's join") { joins.any { it.displayName == "Bob" } }

        // A request with no payload; runBlocking is needed because sendMessage suspends.
        val answer = runBlocking { socket.sendMessage(OutboundMeetingEventType.GET_ROOM_STATE, null) }
        // answer!! makes a missing ack fail the test here, before parsing.
        val state = controller.socketMessageResponseParser.parseResponse(answer!!)
        assertEquals(InboundMeetingEventType.WEB_SOCKET_ROOM_STATE, state.eventType)
        // A set is compared, so the order of peers in the room state does not matter.
        assertEquals(setOf("Ann", "Bob"), (state.payload as WebSocketRoomStateModel).roomState!!.peers!!.map { it.displayName }.toSet())
    }
}
