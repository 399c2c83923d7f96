package standin

import io.evbenor.core.network.ApiClient
import io.evbenor.core.socket.socketservice.DefaultSocketService
import io.evbenor.core.socket.socketservice.SocketServiceEventListener
import io.evbenor.core.socket.socketservice.SocketServiceUtils.RoomEvent
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The SDK's REST client and socket service reach the stand-in (the room-node socket: RoomNodeSocketTest). */
@RunWith(RobolectricTestRunner::class)
class MeetingServerTest {
    private val server = MeetingServer().start()

    @After
    fun stop() = server.stop()

    @Test
    fun restAndSocketServiceAnswerFromTheTokenAndTheRoom() = runBlocking {
        val token = MeetingServer.token(mapOf("meetingId" to "m1", "participantId" to "p1", "name" to "Ann", "preset" to "host"))
        val api = ApiClient(server.baseUrl, token, "m1", "peer-1", true)
        val info = api.getParticipantInfo()
        assertEquals("Ann", info.name)
        assertTrue(info.presetInfo.selfPermissions.host.canKickParticipant)
        assertEquals("Room m1", api.getRoomNodeData().title)

        val first = DefaultSocketService(server.baseUrl, "p1", "m1", token, false)
        val second = DefaultSocketService(server.baseUrl, "p2", "m1", token, false)
        val got = CompletableDeferred<String>()
        second.subscribe(RoomEvent.BROADCAST_MESSAGE.id, object : SocketServiceEventListener {
            override fun onEvent(event: Int, eventId: String?, payload: ByteArray?) { got.complete(String(payload!!)) }
        })
        first.connect(); second.connect()
        withTimeout(5000) { while (server.room("m1").socketPeers.size < 2) kotlinx.coroutines.delay(10) }
        first.send(RoomEvent.BROADCAST_MESSAGE.id, "hello".toByteArray())
        assertEquals("hello", withTimeout(5000) { got.await() })
        first.disconnect(); second.disconnect()
    }
}
