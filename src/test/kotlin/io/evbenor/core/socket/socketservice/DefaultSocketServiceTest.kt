/*
 * Runs DefaultSocketService against an OkHttp MockWebServer whose single queued response upgrades
 * to a WebSocket handled by serverSide. Every frame is a SocketMessage holding an event number, an
 * id and an encoded payload. Answers echo the request's id so the service can match them, and the
 * push travels under its own id. The test subscribes, connects, checks the upgrade request's path
 * and query, exercises an answer, a push and a timeout, and then disconnects.
 */
package io.evbenor.core.socket.socketservice

import io.evbenor.core.socket.socketservice.SocketServiceUtils.MediaEvent
import io.evbenor.core.socket.socketservice.SocketServiceUtils.RoomEvent
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import message.v1.SocketMessage
import mockwebserver3.MockResponse
import mockwebserver3.MockWebServer
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString
import okio.ByteString.Companion.encodeUtf8
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import socket.livestreaming.GetPeerInfoRequest
import socket.livestreaming.Peer
import socket.livestreaming.PeerInfoResponse
import java.net.InetAddress

/**
 * The socket service against a local WebSocket server speaking SocketMessage frames: it answers
 * GET_PEER_INFO by id, turns a client's BROADCAST_MESSAGE into a PEER_JOINED_BROADCAST push, and
 * leaves GET_STAGE_PEERS unanswered.
 */
@RunWith(RobolectricTestRunner::class)
class DefaultSocketServiceTest {
    private val server = MockWebServer()

    private val serverSide = object : WebSocketListener() {
        // Only the binary overload is overridden, so text frames get no reply.
        override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
            val frame = SocketMessage.ADAPTER.decode(bytes)
            // Events other than these two fall through without a reply, which is how
            // GET_STAGE_PEERS goes unanswered.
            when (frame.event) {
                RoomEvent.GET_PEER_INFO.id -> {
                    val peerId = GetPeerInfoRequest.ADAPTER.decode(frame.payload!!).peer_id
                    val answer = PeerInfoResponse(peer = Peer(peer_id = peerId, user_id = "user-of-$peerId"))
                    // The reply keeps the request's event and id, and its payload is a
                    // PeerInfoResponse whose user id is derived from the requested peer id.
                    webSocket.send(SocketMessage(frame.event, frame.id, answer.encodeByteString()).encodeByteString())
                }
                RoomEvent.BROADCAST_MESSAGE.id ->
                    webSocket.send(SocketMessage(MediaEvent.PEER_JOINED_BROADCAST.id, "push-1", frame.payload).encodeByteString())
            }
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            // Answering the close completes the closing handshake, so disconnect does not wait on
            // the server.
            webSocket.close(code, null)
        }
    }

    @Before
    fun startServer() {
        // Only one response is queued, so the server serves a single connection.
        server.enqueue(MockResponse.Builder().webSocketUpgrade(serverSide).build())
        // Port 0 lets the system choose a free port.
        server.start(InetAddress.getByName("127.0.0.1"), 0)
    }

    @After
    fun stopServer() = server.close()

    @Test
    fun requestsAreAnsweredByIdPushesReachSubscribersAndUnansweredRequestsTimeOut() = runBlocking {
        // The trailing slash is dropped; the service's own path then arrives as "/ws".
        val baseUrl = server.url("/").toString().trimEnd('/')
        val service = DefaultSocketService(baseUrl, "peer-1", "room-1", "token-1", useHive = true)
        // complete succeeds only once, so only the first push is kept.
        val pushed = CompletableDeferred<Pair<String?, ByteArray?>>()
        service.subscribe(MediaEvent.PEER_JOINED_BROADCAST.id, object : SocketServiceEventListener {
            override fun onEvent(event: Int, eventId: String?, payload: ByteArray?) {
                pushed.complete(eventId to payload)
            }
        })
        service.connect()

        // Blocks until the upgrade request has arrived.
        val upgrade = server.takeRequest().url
        assertEquals("/ws", upgrade.encodedPath)
        assertEquals(listOf("room-1", "peer-1", "token-1", "true"),
            listOf("roomID", "peerID", "authToken", "useMediaV2").map { upgrade.queryParameter(it) })

        val answer = service.requestResponse(RoomEvent.GET_PEER_INFO.id, GetPeerInfoRequest("peer-9").encode())
        assertEquals("user-of-peer-9", PeerInfoResponse.ADAPTER.decode(answer!!).peer!!.user_id)

        service.send(RoomEvent.BROADCAST_MESSAGE.id, "hello".encodeUtf8().toByteArray())
        // Waits at most five seconds for the push.
        val (pushId, pushPayload) = withTimeout(5_000) { pushed.await() }
        assertEquals("push-1", pushId)
        assertEquals("hello", String(pushPayload!!))

        // With no reply, requestResponse must throw exactly ResponseTimeoutException; a subclass
        // would fail the class comparison.
        val timeout = runCatching { service.requestResponse(RoomEvent.GET_STAGE_PEERS.id, null) }.exceptionOrNull()
        assertEquals(ResponseTimeoutException::class.java, timeout?.javaClass)
        service.disconnect()
    }
}
