package io.evbenor.core.socket

import io.evbenor.core.socket.events.InboundMeetingEventType
import io.evbenor.core.socket.events.payloadmodel.InboundMeetingEvent
import io.evbenor.core.socket.events.payloadmodel.OutboundMeetingEvents
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketMeetingPeerUser
import io.evbenor.core.socket.events.payloadmodel.outbound.WebSocketRoomStateModel
import io.ktor.server.application.install
import io.ktor.server.cio.CIO
import io.ktor.server.engine.embeddedServer
import io.ktor.server.routing.routing
import io.ktor.server.websocket.WebSockets
import io.ktor.server.websocket.webSocket
import io.ktor.websocket.Frame
import io.ktor.websocket.readText
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The room-node wire protocol against a small socket.io (Engine.IO v4, websocket) endpoint on
 * 127.0.0.1: requests are emitted as OutboundMeetingEvents.SEND_MESSAGE with {"type","payload"} and
 * answered through their ack; pushes come on event://server-simple-message and are acked.
 */
@RunWith(RobolectricTestRunner::class)
class RoomNodeSocketTest {
    private val queries = LinkedBlockingQueue<Map<String, String>>()
    private val requests = LinkedBlockingQueue<String>()
    private val pushAcks = LinkedBlockingQueue<String>()
    private val pushes = Channel<String>(Channel.UNLIMITED)

    private val server = embeddedServer(CIO, port = 0, host = "127.0.0.1") {
        install(WebSockets)
        routing {
            webSocket("/socket.io/") {
                queries.add(call.request.queryParameters.entries().associate { it.key to it.value.first() })
                send(Frame.Text("""0{"sid":"e1","upgrades":[],"pingInterval":25000,"pingTimeout":20000,"maxPayload":1000000}"""))
                for (frame in incoming) {
                    val text = (frame as? Frame.Text)?.readText() ?: continue
                    when {
                        text == "40" -> {
                            send(Frame.Text("""40{"sid":"s1"}"""))
                            launch {
                                var id = 100
                                for (push in pushes) {
                                    send(Frame.Text("42${id++}" + JsonArray(listOf(JsonPrimitive("event://server-simple-message"), JsonPrimitive(push)))))
                                }
                            }
                        }
                        text.startsWith("42") -> {
                            val id = text.drop(2).takeWhile { it.isDigit() }
                            val args = Json.parseToJsonElement(text.drop(2 + id.length)).jsonArray
                            assertEquals(OutboundMeetingEvents.SEND_MESSAGE.eventName, args[0].jsonPrimitive.content)
                            requests.add(args[1].jsonPrimitive.content)
                            val ack = """{"type":"websocket/room-state","payload":{"roomState":{"displayTitle":"Daily","peers":[{"id":"p2","displayName":"Ann"}]}}}"""
                            send(Frame.Text("43$id" + JsonArray(listOf(JsonPrimitive(ack)))))
                        }
                        text.startsWith("43") -> pushAcks.add(text.drop(2).dropWhile { it.isDigit() })
                    }
                }
            }
        }
    }

    @After
    fun stop() {
        server.stop(0, 0)
    }

    @Test
    fun requestAnsweredThroughAckAndPushReachesListener() = runBlocking {
        server.start(wait = false)
        val port = server.engine.resolvedConnectors().first().port
        val parser = SocketMessageResponseParser()
        val events = SocketEventManager()
        val received = Channel<InboundMeetingEvent>(Channel.UNLIMITED)
        events.addMessageEventListener(InboundMeetingEventType.WEB_SOCKET_PEER_JOINED, object : SocketMessageEventListener {
            override suspend fun onMessageEvent(event: InboundMeetingEvent) {
                received.send(event)
            }
        })
        val query = mapOf("roomURL" to "room 1", "peerId" to "p1", "authToken" to "a.b.c", "version" to "0.5.0")
        val socket = Socket("http://127.0.0.1:$port", SocketOptions(query, SocketOptions.Transport.WEBSOCKET)) {
            on("event://server-simple-message") { message, ack ->
                events.submitMessageEvent(parser.parseResponse(message))
                ack("")
            }
        }
        socket.connect()

        val seen = queries.poll(10, TimeUnit.SECONDS)!!
        assertEquals(query, seen.filterKeys { it in query })
        assertEquals("4", seen["EIO"])

        val ack = socket.emitAck(OutboundMeetingEvents.SEND_MESSAGE.eventName, """{"type":"getRoomState"}""")!!
        assertEquals("""{"type":"getRoomState"}""", requests.poll(5, TimeUnit.SECONDS))
        val parsed = parser.parseResponse(ack)
        assertEquals(InboundMeetingEventType.WEB_SOCKET_ROOM_STATE, parsed.eventType)
        val state = (parsed.payload as WebSocketRoomStateModel).roomState!!
        assertEquals("Daily", state.displayTitle)
        assertEquals("Ann", state.peers!!.single().displayName)

        pushes.send("""{"type":"websocket/peer-joined","payload":{"id":"p3","displayName":"Bo","flags":{"recorder":true}}}""")
        val event = withTimeout(5000) { received.receive() }
        val peer = event.payload as WebSocketMeetingPeerUser
        assertEquals("p3", peer.id)
        assertEquals(true, peer.flags.recorder)
        assertEquals("""[""]""", pushAcks.poll(5, TimeUnit.SECONDS))
        socket.disconnect()
    }
}
