package standin

import io.evbenor.core.network.ApiClient
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MeetingServerTest {
    private val server = MeetingServer().start()

    @After
    fun stop() = server.stop()

    @Test
    fun restAnswersFromTheTokenAndTheRoom() = runBlocking {
        val token = MeetingServer.token(mapOf("meetingId" to "m1", "participantId" to "p1", "name" to "Ann", "preset" to "host"))
        val api = ApiClient(server.baseUrl, token, "m1", "peer-1", true)
        val info = api.getParticipantInfo()
        assertEquals("Ann", info.name)
        assertTrue(info.presetInfo.selfPermissions.host.canKickParticipant)
        val node = api.getRoomNodeData()
        assertEquals("Room m1", node.title)
    }
}
