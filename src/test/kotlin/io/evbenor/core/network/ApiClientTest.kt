/*
 * Runs ApiClient against a JDK HttpServer on a free loopback port. Its handler picks an answer
 * from the token's claims and logs each request as method, path and Authorization header. Tokens
 * are three base64url parts, and whether the claims mention meetingId decides both the server's
 * answer and the client's isV2 flag. The first test checks the requests sent and how each answer
 * maps to preset permissions. The second checks that an error status reaches the caller as
 * ApiClientException.
 */
package io.evbenor.core.network

import com.sun.net.httpserver.HttpServer
import io.evbenor.core.models.DyteMediaPermission
import io.evbenor.core.network.info.WaitingRoomType
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetSocketAddress
import java.util.Base64

/**
 * ApiClient against a local server that answers by the token's claims, as the stand-in does: a
 * token with meetingId gets the v2 participant answer, one without gets the v1 user and preset.
 */
@RunWith(RobolectricTestRunner::class)
class ApiClientTest {
    private lateinit var server: HttpServer
    /**
     * Filled on the server's handler thread and read by the test after each call returns.
     */
    private val seen = mutableListOf<String>()

    @Before
    fun start() {
        // Port 0 lets the system choose a free port; client() reads it back from server.address.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            val auth = exchange.requestHeaders.getFirst("Authorization") ?: ""
            // The claims are the middle of the three dot-separated parts, decoded as base64url.
            val claims = String(Base64.getUrlDecoder().decode(auth.removePrefix("Bearer ").split(".")[1]))
            val path = exchange.requestURI.path
            seen += "${exchange.requestMethod} $path $auth"
            // This is a substring test on the claims text, so any token mentioning meetingId gets
            // the v2 answer. Every other path gets a 404 with a JSON message.
            val (status, body) = when {
                path == "/api/participant" && "meetingId" in claims -> 200 to V2_PARTICIPANT
                path == "/api/participant" -> 200 to """{"user":{"id":"u1","name":"Ann","clientSpecificId":"c1","organizationId":"o1"}}"""
                path == "/api/preset" -> 200 to V1_PRESET
                else -> 404 to """{"code":404,"message":"no recording"}"""
            }
            val bytes = body.toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            // The declared length is the byte count, and the body written below is exactly those
            // bytes.
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
    }

    @After
    fun stop() = server.stop(0)

    private fun client(claims: String, room: String): Pair<ApiClient, String> {
        val enc = Base64.getUrlEncoder().withoutPadding()
        // The header, the claims and a fixed signature text are each base64url-encoded without
        // padding and joined by dots.
        val token = listOf("""{"alg":"none"}""", claims, "sig").joinToString(".") { enc.encodeToString(it.toByteArray()) }
        val isV2 = "meetingId" in claims
        // The arguments are the base URL ending in /api, the token, the room, a peer id and the v2
        // flag, which is decided the same way the server decides.
        return ApiClient("http://127.0.0.1:${server.address.port}/api", token, room, "peer-1", isV2) to token
    }

    @Test
    fun participantAndPresetBecomePermissionsForV1AndV2Tokens() = runBlocking {
        val (v1, v1Token) = client("""{"participantId":"u1"}""", "room one")
        val info1 = v1.getParticipantInfo()
        // A v1 token costs two calls, participant then preset, both with the same bearer token.
        assertEquals(listOf("GET /api/participant Bearer $v1Token", "GET /api/preset Bearer $v1Token"), seen)
        assertEquals("o1", info1.organizationId)
        // This comes from maxVideoCount 4 in the preset theme.
        assertEquals(4, info1.presetInfo.gridInfo.maxParticipantsPerPage)
        assertEquals(WaitingRoomType.ON_ACCEPT, info1.presetInfo.waitingRoomType)
        with(info1.presetInfo.selfPermissions) {
            // canDisableParticipantAudio and kickParticipant are set; nothing grants video muting,
            // so it is false.
            assertTrue(host.canMuteAudio && host.canKickParticipant && !host.canMuteVideo)
            assertEquals(DyteMediaPermission.ALLOWED, media.video.permission)
            // produce.audio false becomes NOT_ALLOWED; video.allow true became ALLOWED above.
            assertEquals(DyteMediaPermission.NOT_ALLOWED, media.audioPermission)
            assertTrue(chat.canSendText && !chat.canSendFiles && waitingRoom.canAcceptRequests)
            // canSpotLight maps to canSpotlight and plugins.canStart to canLaunch. The polls block
            // has no canCreate, so it is false.
            assertTrue(miscellaneous.canSpotlight && plugins.canLaunch && !polls.canCreate)
        }

        seen.clear()
        val (v2, v2Token) = client("""{"meetingId":"m-1","participantId":"p2"}""", "m-1")
        val info2 = v2.getParticipantInfo()
        // A v2 token needs one call, because the participant answer carries the preset too.
        assertEquals(listOf("GET /api/participant Bearer $v2Token"), seen)
        // clientSpecificId comes from custom_participant_id.
        assertEquals("Bo" to "cp2", info2.name to info2.clientSpecificId)
        assertEquals("WEBINAR", info2.presetInfo.viewType)
        with(info2.presetInfo.selfPermissions) {
            assertEquals(DyteMediaPermission.CAN_REQUEST, media.audioPermission)
            assertEquals(DyteMediaPermission.NOT_ALLOWED, media.video.permission)
            assertEquals(WaitingRoomType.SKIP_ON_ACCEPT, waitingRoom.behaviour)
            assertTrue(miscellaneous.stageEnabled && polls.canVote && !host.canMuteAudio)
            // The answer has no stageAccess key, and stage access comes out as CAN_REQUEST with
            // video NOT_ALLOWED and audio CAN_REQUEST.
            assertEquals(DyteMediaPermission.CAN_REQUEST, miscellaneous.stageAccess)
            // Public chat has canSend false, so chat.canSend is false even though private chat can
            // receive.
            assertFalse(chat.canSend)
        }
    }

    /** RecordingController.init takes a failed getActiveRecording as "nothing is recording". */
    @Test
    fun serverErrorReachesTheCallerAsApiClientException() = runBlocking {
        val (v2, _) = client("""{"meetingId":"m-1"}""", "m-1")
        try {
            v2.getActiveRecording()
            fail("an active recording was reported")
        } catch (e: ApiClientException) {
            // The exception carries the status and the server's message.
            assertEquals(404, e.httpStatusCode)
            assertTrue(e.message.contains("no recording"))
        }
        // The room passed to client() appears in the request path.
        assertEquals("GET /api/rooms/m-1/recordings/active", seen.single().substringBefore(" Bearer"))
    }

    companion object {
        /**
         * The V1 preset answer has camelCase permissions under data.preset.
         */
        const val V1_PRESET = """{"data":{"preset":{"presetName":"host","theme":{"grid":{"multi":{"maxVideoCount":4}}},
            "permissions":{"viewType":"GROUP_CALL","canDisableParticipantAudio":true,"kickParticipant":true,
            "acceptWaitingRequests":true,"waitingRoomType":"ON_ACCEPT","canSpotLight":true,
            "produce":{"audio":false,"video":{"allow":true}},"chat":{"chatPublicProps":{"canSend":true,"text":true}},
            "plugins":{"canStart":true},"polls":{"canVote":true}}}}}"""
        /**
         * The V2 answer has participant and preset side by side under data, with snake_case
         * participant fields.
         */
        const val V2_PARTICIPANT = """{"data":{"participant":{"id":"p2","name":"Bo","custom_participant_id":"cp2",
            "organization_id":"o2"},"preset":{"name":"viewer","config":{"view_type":"WEBINAR",
            "media":{"video":{},"screenshare":{}},"max_video_streams":{},"max_screenshare_count":1},
            "permissions":{"canEditDisplayName":false,"hiddenParticipant":false,"showParticipantList":true,
            "acceptWaitingRequests":false,"waitingRoomType":"SKIP_ON_ACCEPT","disableParticipantAudio":false,
            "disableParticipantVideo":false,"kickParticipant":false,"pinParticipant":false,"canRecord":false,
            "media":{"video":{"canProduce":"NOT_ALLOWED"},"audio":{"canProduce":"CAN_REQUEST"},
            "screenshare":{"canProduce":"NOT_ALLOWED"}},"plugins":{"canStart":false,"canClose":false},
            "polls":{"canCreate":false,"canVote":true,"canView":true},
            "chat":{"public":{"canSend":false,"text":false,"files":false},
            "private":{"canSend":false,"canReceive":true,"text":false,"files":false}}}}}}"""
    }
}
