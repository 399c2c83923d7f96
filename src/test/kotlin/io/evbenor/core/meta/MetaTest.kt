/*
 * Initialises a client from a plain map and joins a meeting whose preset has the AUDIO_ROOM view
 * type. The client's meta fields and toMap must match the server room's name, title and start time
 * and the preset's meeting type. It also checks that fromMap throws NullPointerException when a
 * required key is missing.
 */
package io.evbenor.core.meta

import io.evbenor.core.TestClient
import io.evbenor.core.models.DyteMeetingInfo
import io.evbenor.core.models.DyteMeetingInfoV2
import io.evbenor.core.models.DyteMeetingType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.MeetingServer
import standin.Preset
import java.time.Instant

@RunWith(RobolectricTestRunner::class)
class MetaTest {
    private val server = MeetingServer(presets = mapOf("audio" to Preset("audio", viewType = "AUDIO_ROOM"))).start()

    @After
    fun stop() = server.stop()

    @Test
    fun metaIsTheRoomsAndThePresetsAfterAnInitFromAMap() {
        val token = TestClient.token("m1", "Ann", "audio")
        val map = mapOf("authToken" to token, "enableAudio" to true, "enableVideo" to true, "baseUrl" to server.baseUrl)
        // Only the token and baseUrl go to the constructor, yet it equals the map form that sets
        // both enable flags to true.
        assertEquals(DyteMeetingInfoV2(token, baseUrl = server.baseUrl), DyteMeetingInfoV2.fromMap(map))
        val app = TestClient.build()
        app.init { app.client.init(DyteMeetingInfoV2.fromMap(map), it, {}) }
        app.join()
        val room = server.room("m1")
        val meta = app.client.meta
        assertEquals(listOf("m1", room.title, room.startedAt, DyteMeetingType.AUDIO_ROOM),
            listOf(meta.roomName, meta.meetingTitle, meta.meetingStartedTimestamp, meta.meetingType))
        // The epoch value is the ISO start time in milliseconds, as Instant.parse reads it.
        assertEquals(Instant.parse(room.startedAt).toEpochMilli(), meta.meetingStartedTimeInEpox)
        // toMap gives the meeting type as its enum name.
        assertEquals(mapOf("roomName" to "m1", "meetingTitle" to room.title, "meetingStartedTimestamp" to room.startedAt, "meetingType" to "AUDIO_ROOM"), meta.toMap())

        // The V2 map form needs baseUrl.
        assertThrows(NullPointerException::class.java) { DyteMeetingInfoV2.fromMap(map - "baseUrl") }
        // The V1 form needs enableAudio as well as roomName; removing enableAudio alone is enough
        // to throw.
        assertThrows(NullPointerException::class.java) { DyteMeetingInfo.fromMap(map + ("roomName" to "r1") - "enableAudio") }
    }
}
