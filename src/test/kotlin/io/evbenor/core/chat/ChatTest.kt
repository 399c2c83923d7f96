/*
 * Runs chat end to end between real clients in one MeetingServer room. Ann sends a text, an image
 * and a file, Bob's listener collects them in arrival order, and a third joiner must load the same
 * three as history. Each wait counts the messages heard so far, so indices 0, 1 and 2 map to text,
 * image and file.
 */
package io.evbenor.core.chat

import io.evbenor.core.TestClient
import io.evbenor.core.feat.DyteChatMessage
import io.evbenor.core.feat.DyteFileMessage
import io.evbenor.core.feat.DyteImageMessage
import io.evbenor.core.feat.DyteMessageType
import io.evbenor.core.feat.DyteTextMessage
import io.evbenor.core.listeners.DyteChatEventsListener
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.MeetingServer
import standin.Preset
import java.net.URL
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class ChatTest {
    /**
     * Two presets: host may send, while reader has chatSend and chatText turned off, which is what
     * makes Cid's text send throw later.
     */
    private val server = MeetingServer(presets = mapOf("host" to Preset.HOST, "reader" to Preset("reader", chatSend = false, chatText = false))).start()

    @get:Rule
    val dir = TemporaryFolder()

    @After
    fun stop() = server.stop()

    @Test
    fun textImageAndFileReachThePeerAndALaterJoinerLoadsTheHistory() {
        val ann = TestClient.joined(server, "m", "Ann")
        val bob = TestClient.joined(server, "m", "Bob")
        // The listener is added after both clients have joined, and every wait below counts this
        // list.
        val heard = CopyOnWriteArrayList<DyteChatMessage>()
        bob.client.addChatEventsListener(object : DyteChatEventsListener {
            override fun onNewChatMessage(message: DyteChatMessage) { heard += message }
        })

        ann.client.chat.sendTextMessage("hello")
        bob.await("text") { heard.size == 1 }
        // single() also proves that Bob's stored history holds exactly one message at this point.
        val text = bob.client.chat.messages.single() as DyteTextMessage
        assertEquals(listOf("hello", "Ann"), listOf(text.message, text.displayName))

        val png = dir.newFile("dot.png").apply { writeBytes(byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13)) }
        ann.client.chat.sendImageMessage(png.path)
        bob.await("image") { heard.size == 2 }
        // The link must serve back exactly the bytes that were written to the file.
        assertArrayEquals(png.readBytes(), URL((heard[1] as DyteImageMessage).link).readBytes())

        val doc = dir.newFile("notes.txt").apply { writeText("minutes") }
        ann.client.chat.sendFileMessage(doc.path)
        bob.await("file") { heard.size == 3 }
        val file = heard[2] as DyteFileMessage
        // notes.txt holds minutes, 7 bytes, so the size must be 7 and the link must serve that
        // text back.
        assertEquals(listOf("notes.txt", 7L, "minutes"), listOf(file.name, file.size, URL(file.link).readText()))

        // Refused before anything is sent: an empty text, a file that is no jpeg/png as an image,
        // and text from a preset that may not send it.
        assertThrows(IllegalArgumentException::class.java) { ann.client.chat.sendTextMessage("") }
        assertThrows(UnsupportedOperationException::class.java) { ann.client.chat.sendImageMessage(doc.path) }
        // Cid joins last with the reader preset; joining alone must bring the earlier three
        // messages, in the order they were sent.
        val cid = TestClient.joined(server, "m", "Cid", "reader")
        cid.await("history") { cid.client.chat.messages.size == 3 }
        assertEquals(listOf(DyteMessageType.TEXT, DyteMessageType.IMAGE, DyteMessageType.FILE), cid.client.chat.messages.map { it.type })
        assertThrows(UnsupportedOperationException::class.java) { cid.client.chat.sendTextMessage("hi") }
        // Ann's own list also reaches 3, so a sender keeps her own messages too.
        ann.await("own messages") { ann.client.chat.messages.size == 3 }
        // The server stored exactly 3, so none of the refused sends got through.
        assertEquals(3, server.room("m").chat.size)
    }
}
