/*
 * Wraps a meeting controller behind the IDyteClient interface. Feature properties read through to
 * one Controller on each access. Lifecycle calls (init, joinRoom, leaveRoom, release) are queued
 * as coroutines on one dedicated thread, so they run one at a time in the order they were called.
 * Listener add and remove calls skip that queue and go straight to the controller's
 * eventController on the caller's thread. release closes the thread after the controller is
 * released, so every other lifecycle call has to be issued before it.
 */
package io.evbenor.core

import io.evbenor.core.controllers.Controller
import io.evbenor.core.feat.DyteChat
import io.evbenor.core.feat.DyteLiveStream
import io.evbenor.core.feat.DyteMeta
import io.evbenor.core.feat.DytePlugins
import io.evbenor.core.feat.DytePoll
import io.evbenor.core.feat.DyteRecording
import io.evbenor.core.feat.DyteWebinar
import io.evbenor.core.listeners.DyteCameraEventsListener
import io.evbenor.core.listeners.DyteChatEventsListener
import io.evbenor.core.listeners.DyteDataUpdateListener
import io.evbenor.core.listeners.DyteLiveStreamEventsListener
import io.evbenor.core.listeners.DyteMeetingRoomEventsListener
import io.evbenor.core.listeners.DyteMicrophoneEventsListener
import io.evbenor.core.listeners.DyteParticipantEventsListener
import io.evbenor.core.listeners.DytePluginEventsListener
import io.evbenor.core.listeners.DytePollEventsListener
import io.evbenor.core.listeners.DyteRecordingEventsListener
import io.evbenor.core.listeners.DyteSelfEventsListener
import io.evbenor.core.listeners.DyteWaitlistEventsListener
import io.evbenor.core.listeners.DyteWebinarEventsListener
import io.evbenor.core.models.DyteMeetingInfo
import io.evbenor.core.models.DyteMeetingInfoV2
import io.evbenor.core.models.DyteRoomParticipants
import io.evbenor.core.models.DyteSelfParticipant
import io.evbenor.core.platform.IDytePlatformUtilsProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext
import kotlinx.coroutines.withContext

/**
 * The constructor only builds the Controller from the platform provider and starts the serial
 * thread; no meeting work begins until an init overload is called.
 */
open class DyteMobileClient(
    dytePlatformUtilsProvider: IDytePlatformUtilsProvider
) : IDyteClient {

    /**
     * Each feature property is a getter with no backing field, so every read asks the controller
     * again. That is also why these can sit above the controller field without reading it before
     * it is assigned.
     */
    override val localUser: DyteSelfParticipant
        get() = controller.self

    override val participants: DyteRoomParticipants
        get() = controller.meetingParticipant

    override val chat: DyteChat
        get() = controller.chat

    override val recording: DyteRecording
        get() = controller.recording

    override val polls: DytePoll
        get() = controller.polls

    override val meta: DyteMeta
        get() = controller.meta

    override val plugins: DytePlugins
        get() = controller.plugins

    override val webinar: DyteWebinar
        get() = controller.webinar

    override val liveStream: DyteLiveStream
        get() = controller.liveStream

    /**
     * Single owner of all meeting state; every property, lifecycle call and listener method in
     * this class delegates to it.
     */
    private val controller = Controller(
        dytePlatformUtilsProvider
    )

    /**
     * Backs the serial queue with one named thread. The dispatcher is closeable and holds that
     * thread until release closes it.
     */
    private val serialDispatcher = newSingleThreadContext("DyteMobileClient")

    /**
     * All lifecycle coroutines are launched here, so a call such as joinRoom cannot start until an
     * earlier queued init has returned.
     */
    private val serialScope = CoroutineScope(serialDispatcher)

    /**
     * Returns at once, before controller.init runs. The caller gets no result and no failure
     * report from this overload.
     */
    override fun init(dyteMeetingInfo: DyteMeetingInfo) {
        serialScope.launch {
            controller.init(
                dyteMeetingInfo
            )
        }
    }

    /**
     * The callbacks run on the serial thread, not on Dispatchers.Main as in joinRoom and
     * leaveRoom, so UI work inside them must switch threads itself.
     */
    override fun init(
        dyteMeetingInfo: DyteMeetingInfo,
        onSuccess: () -> Unit,
        onFailed: () -> Unit
    ) {
        serialScope.launch {
            try {
                controller.init(
                    dyteMeetingInfo
                )
                // This sits inside the try, so if onSuccess throws an Exception, onFailed is then
                // called as well.
                onSuccess()
            } catch (e: Exception) {
                onFailed()
            }
        }
    }

    /**
     * V2 counterpart of the plain init above: queued the same way, with no completion or failure
     * report.
     */
    override fun init (
        dyteMeetingInfo : DyteMeetingInfoV2
    ) {
        serialScope.launch {
            controller.init(
                dyteMeetingInfo
            )
        }
    }

    /**
     * Same flow as the callback init for DyteMeetingInfo; onInitCompleted and onInitFailed also
     * run on the serial thread.
     */
    override fun init(
        dyteMeetingInfo: DyteMeetingInfoV2,
        onInitCompleted: () -> Unit,
        onInitFailed: () -> Unit
    ) {
        serialScope.launch {
            try {
                controller.init(
                    dyteMeetingInfo
                )
                onInitCompleted()
            } catch (e: Exception) {
                onInitFailed()
            }
        }
    }

    /**
     * Queued behind any pending init, so calling init and then joinRoom back to back keeps that
     * order.
     */
    override fun joinRoom() {
        serialScope.launch {
            controller.joinRoom()
        }
    }

    override fun joinRoom(
        onSuccess: () -> Unit,
        onFailed: () -> Unit
    ) {
        serialScope.launch {
            try {
                controller.joinRoom()
                // withContext suspends the serial coroutine until the callback returns on the main
                // thread, so the next queued lifecycle call waits for onSuccess to finish.
                withContext(Dispatchers.Main) {
                    onSuccess()
                }
            } catch (e: Exception) {
                // The failure callback runs on the main thread before the stack trace is printed
                // from the serial thread.
                withContext(Dispatchers.Main) {
                    onFailed()
                }
                e.printStackTrace()
            }
        }
    }

    /**
     * Queued like the other lifecycle calls, so it runs only after a pending joinRoom has
     * finished.
     */
    override fun leaveRoom() {
        serialScope.launch {
            controller.leaveRoom()
        }
    }

    /**
     * The callbacks run on Dispatchers.Main. Unlike joinRoom, the caught exception is passed to
     * neither callback nor log.
     */
    override fun leaveRoom(
        onSuccess: () -> Unit,
        onFailed: () -> Unit
    ) {
        serialScope.launch {
            try {
                controller.leaveRoom()
                withContext(Dispatchers.Main) {
                    onSuccess()
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    onFailed()
                }
            }
        }
    }

    /**
     * Queued behind all earlier lifecycle calls, so those calls finish before the controller is
     * released.
     */
    override fun release() {
        serialScope.launch {
            try {
                controller.release()
            } finally {
                // The finally closes the dispatcher even when controller.release throws, which
                // frees the thread in both outcomes. Close is called from a coroutine running on
                // that same dispatcher.
                serialDispatcher.close()
            }
        }
    }

    /**
     * Runs at once on the caller's thread, not through the serial queue. A listener added right
     * after joinRoom() is therefore registered before the queued join actually runs.
     */
    override fun addMeetingRoomEventsListener(meetingRoomEventsListener: DyteMeetingRoomEventsListener) {
        controller.eventController.addRoomEventListener(meetingRoomEventsListener)
    }

    /**
     * Removal also bypasses the queue, so an event the controller dispatches after this call
     * returns will not reach the listener through this registry.
     */
    override fun removeMeetingRoomEventsListener(meetingRoomEventsListener: DyteMeetingRoomEventsListener) {
        controller.eventController.removeRoomEventListener(meetingRoomEventsListener)
    }

    override fun addSelfEventsListener(selfEventsListener: DyteSelfEventsListener) {
        controller.eventController.addSelfEventListener(selfEventsListener)
    }

    override fun removeSelfEventsListener(selfEventsListener: DyteSelfEventsListener) {
        controller.eventController.removeSelfEventListener(selfEventsListener)
    }

    override fun addParticipantEventsListener(participantEventsListener: DyteParticipantEventsListener) {
        controller.eventController.addParticipantEventListener(participantEventsListener)
    }

    override fun removeParticipantEventsListener(participantEventsListener: DyteParticipantEventsListener) {
        controller.eventController.removeParticipantEventListener(participantEventsListener)
    }

    override fun addCameraEventsListener(cameraEventsListener: DyteCameraEventsListener) {
        controller.eventController.addCameraEventListener(cameraEventsListener)
    }

    override fun removeCameraEventsListener(cameraEventsListener: DyteCameraEventsListener) {
        controller.eventController.removeCameraEventListener(cameraEventsListener)
    }

    override fun addMicrophoneEventsListener(microphoneEventsListener: DyteMicrophoneEventsListener) {
        controller.eventController.addMicrophoneEventListener(microphoneEventsListener)
    }

    override fun removeMicrophoneEventsListener(microphoneEventsListener: DyteMicrophoneEventsListener) {
        controller.eventController.removeMicrophoneEventListener(microphoneEventsListener)
    }

    override fun addPluginEventsListener(pluginEventsListener: DytePluginEventsListener) {
        controller.eventController.addPluginEventListener(pluginEventsListener)
    }

    override fun removePluginEventsListener(pluginEventsListener: DytePluginEventsListener) {
        controller.eventController.removePluginEventListener(pluginEventsListener)
    }

    override fun addLiveStreamEventsListener(liveStreamEventsListener: DyteLiveStreamEventsListener) {
        controller.eventController.addLiveStreamEventListener(liveStreamEventsListener)
    }

    override fun removeLiveStreamEventsListener(liveStreamEventsListener: DyteLiveStreamEventsListener) {
        controller.eventController.removeLiveStreamEventListener(liveStreamEventsListener)
    }

    override fun addWaitlistEventsListener(waitlistEventsListener: DyteWaitlistEventsListener) {
        controller.eventController.addWaitlistEventListener(waitlistEventsListener)
    }

    override fun removeWaitlistEventsListener(waitlistEventsListener: DyteWaitlistEventsListener) {
        controller.eventController.removeWaitlistEventListener(waitlistEventsListener)
    }

    override fun addWebinarEventsListener(webinarEventsListener: DyteWebinarEventsListener) {
        controller.eventController.addWebinarEventListener(webinarEventsListener)
    }

    override fun removeWebinarEventsListener(webinarEventsListener: DyteWebinarEventsListener) {
        controller.eventController.removeWebinarEventListener(webinarEventsListener)
    }

    /**
     * Like the other pairs, this forwards directly to the event controller with no checks for
     * duplicates or for a missing listener here.
     */
    override fun addChatEventsListener(chatEventsListener: DyteChatEventsListener) {
        controller.eventController.addChatEventsListener(chatEventsListener)
    }

    override fun removeChatEventsListener(chatEventsListener: DyteChatEventsListener) {
        controller.eventController.removeChatEventsListener(chatEventsListener)
    }

    override fun addRecordingEventsListener(recordingEventsListener: DyteRecordingEventsListener) {
        controller.eventController.addRecordingEventsListener(recordingEventsListener)
    }

    override fun removeRecordingEventsListener(recordingEventsListener: DyteRecordingEventsListener) {
        controller.eventController.removeRecordingEventsListener(recordingEventsListener)
    }

    override fun addPollEventsListener(pollEventsListener: DytePollEventsListener) {
        controller.eventController.addPollEventsListener(pollEventsListener)
    }

    override fun removePollEventsListener(pollEventsListener: DytePollEventsListener) {
        controller.eventController.removePollEventsListener(pollEventsListener)
    }

    /**
     * Registered through the same direct path as the other listeners, independent of whether init
     * or joinRoom has run yet.
     */
    override fun addDataUpdateListener(dataUpdateListener: DyteDataUpdateListener) {
        controller.eventController.addDataUpdateListener(dataUpdateListener)
    }

    /**
     * Last of the pass-through pairs; its timing relative to queued lifecycle calls follows the
     * same caller-thread rule.
     */
    override fun removeDataUpdateListener(dataUpdateListener: DyteDataUpdateListener) {
        controller.eventController.removeDataUpdateListener(dataUpdateListener)
    }
}
