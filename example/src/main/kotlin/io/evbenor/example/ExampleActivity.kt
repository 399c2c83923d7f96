/*
 * The steps chain through callbacks, so each one starts only after the previous one reports back:
 * a successful init triggers join, a successful join sends the message, and the first chat message
 * heard triggers leave, release and finish. Every failure path also calls finish, which is the
 * signal ExampleLauncher polls for, so a failed run ends quickly rather than hanging until the
 * deadline.
 */
package io.evbenor.example

import android.app.Activity
import android.os.Bundle
import io.evbenor.core.DyteMeetingBuilder
import io.evbenor.core.feat.DyteChatMessage
import io.evbenor.core.feat.DyteTextMessage
import io.evbenor.core.listeners.DyteChatEventsListener
import io.evbenor.core.listeners.DyteMeetingRoomEventsListener
import io.evbenor.core.models.DyteMeetingInfoV2

/**
 * An app's part: build the client, init against the meeting backend given in the intent
 * (EXTRA_BASE_URL, EXTRA_TOKEN), join, print the participants, send a chat message and, once it
 * comes back, print the chat, leave and release. Each step prints what the SDK returned.
 */
class ExampleActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val meeting = DyteMeetingBuilder.build(this)
        meeting.addMeetingRoomEventsListener(object : DyteMeetingRoomEventsListener {
            override fun onMeetingInitCompleted() = say("init completed: room ${meeting.meta.roomName}, title \"${meeting.meta.meetingTitle}\"")
            override fun onMeetingInitFailed(exception: Exception) = say("init failed: ${exception.message}")
        })
        meeting.addChatEventsListener(object : DyteChatEventsListener {
            // Leaving starts on the first message this listener hears, not specifically on the one
            // sent below.
            override fun onNewChatMessage(message: DyteChatMessage) {
                say("chat message from ${message.displayName}: ${text(message)}")
                // The whole stored history is printed, and each entry goes through text, so
                // non-text entries print their type name.
                say("chat: " + meeting.chat.messages.joinToString { "${it.displayName}: ${text(it)}" })
                // release runs only on the success path after the room is left, and only then does
                // finish end the run; a failed leave finishes without releasing.
                meeting.leaveRoom(onSuccess = {
                    say("left the room")
                    meeting.release()
                    finish()
                }, onFailed = { say("leave failed"); finish() })
            }
        })
        // Audio and video are requested off for this meeting.
        val info = DyteMeetingInfoV2(
            authToken = intent.getStringExtra(EXTRA_TOKEN).orEmpty(),
            enableAudio = false,
            enableVideo = false,
            baseUrl = intent.getStringExtra(EXTRA_BASE_URL).orEmpty(),
        )
        // Join sits inside init's success callback, so it never starts before init completes; an
        // init failure finishes at once, and its message is printed by the room listener above.
        meeting.init(info, onInitCompleted = {
            meeting.joinRoom(onSuccess = {
                say("joined as ${meeting.localUser.name}")
                say("participants: " + meeting.participants.joined.joinToString { it.name })
                meeting.chat.sendTextMessage("Hello from the example app")
            }, onFailed = { say("join failed"); finish() })
        }, onInitFailed = { finish() })
    }

    /**
     * A text message prints its body; any other kind, such as an image or file, prints its type
     * name instead.
     */
    private fun text(message: DyteChatMessage) = (message as? DyteTextMessage)?.message ?: message.type.name

    /**
     * Every line gets the same prefix on standard output, which keeps the example's steps easy to
     * pick out of the run's log.
     */
    private fun say(line: String) = println("example: $line")

    companion object {
        // Intent extra keys that ExampleLauncher fills and onCreate reads back.
        const val EXTRA_BASE_URL = "baseUrl"
        const val EXTRA_TOKEN = "token"
    }
}
