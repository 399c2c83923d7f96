/*
 * Tracks a meeting's recording state and sends start and stop requests through ApiClient,
 * publishing every state change through the event controller. init subscribes the subclass's
 * events first, then blocks while it fetches any active recording; success marks the state
 * RECORDING, and failure leaves it IDLE. start and stop return at once and run their request on
 * the IO thread. Both work on the shared recordingInfo, which stop sends back to the API. The peer
 * joined and left callbacks set the state directly and emit the started or stopped events.
 */
package io.evbenor.core.controllers

import io.evbenor.core.network.ApiClient
import io.evbenor.core.network.info.RecordingInfo
import io.evbenor.core.observability.DyteLogger
import io.evbenor.core.recording.RecordingError
import io.evbenor.core.recording.RecordingErrorUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

internal abstract class RecordingController(
    controllerContainer: IControllerContainer,
    private val apiClient: ApiClient,
    private val canRecord: Boolean,
    protected val scope: CoroutineScope,
) : BaseController(controllerContainer), IRecordingController {

    /**
     * Subscribes to whatever tells this controller that the recording started or stopped.
     */
    protected abstract fun setupEvents()

    /**
     * Set by init, start or fetchRecordingData, and passed to the API by stop. If none of those
     * has succeeded, the read throws inside stop's try block and is reported as a recording error.
     */
    private lateinit var recordingInfo: RecordingInfo

    /**
     * Only updateState writes this, so every change is also emitted as a state update event.
     */
    private var recordingState = DyteRecordingState.IDLE

    override fun init() {
        println("DyteMobileClient | RecordingController init ")
        setupEvents()
        try {
            // runBlocking holds the caller until the fetch returns. A throw skips both the
            // RECORDING update and the started event.
            recordingInfo = runBlocking(Dispatchers.Default) { apiClient.getActiveRecording() }
            updateState(DyteRecordingState.RECORDING)
            controllerContainer.eventController.triggerEvent(DyteEventType.OnMeetingRecordingStarted)
        } catch (e: Exception) {
            println("DyteMobileClient | RecordingController init ${e.message}")
            e.printStackTrace()
        }
    }

    override fun start() {
        if (!canRecord) {
            DyteLogger.error("DyteRecording::${RecordingErrorUtils.errorToString(RecordingError.PermissionDenied)}")
            return
        }
        // Work runs on the IO thread, so returning only means the request was dispatched; failures
        // arrive later as OnMeetingRecordingError.
        controllerContainer.platformUtilsProvider.platformUtils.runOnIoThread {
            runBlocking {
                try {
                    // STARTING is published before the request is made. Success leaves the state
                    // at STARTING until another caller, such as onRecordingPeerJoined, changes it.
                    updateState(DyteRecordingState.STARTING)
                    recordingInfo = apiClient.startRecording()
                } catch (e: Exception) {
                    e.printStackTrace()
                    controllerContainer.loggerController.traceError("error in starting recording ${e.message}")
                    // A failure resets the state to IDLE before the error event, so listeners see
                    // the reset state first.
                    updateState(DyteRecordingState.IDLE)
                    controllerContainer.eventController.triggerEvent(DyteEventType.OnMeetingRecordingError(e))
                }
            }
        }
    }

    override fun stop() {
        if (!canRecord) {
            DyteLogger.error("DyteRecording::${RecordingErrorUtils.errorToString(RecordingError.PermissionDenied)}")
            return
        }
        controllerContainer.platformUtilsProvider.platformUtils.runOnIoThread {
            runBlocking {
                try {
                    updateState(DyteRecordingState.STOPPING)
                    apiClient.stopRecording(recordingInfo)
                } catch (e: Exception) {
                    e.printStackTrace()
                    controllerContainer.loggerController.traceError("error in stopping recording ${e.message}")
                    updateState(DyteRecordingState.IDLE)
                    controllerContainer.eventController.triggerEvent(DyteEventType.OnMeetingRecordingError(e))
                }
            }
        }
    }

    override val state: DyteRecordingState
        get() = recordingState

    /**
     * Unlike init, this lets failures reach the caller and changes neither the state nor any
     * event.
     */
    fun fetchRecordingData() {
        recordingInfo = runBlocking(Dispatchers.Default) { apiClient.getActiveRecording() }
    }

    // Recording state functions
    internal fun updateState(newState: DyteRecordingState) {
        recordingState = newState
        controllerContainer.eventController.triggerEvent(DyteEventType.OnMeetingRecordingStateUpdate(recordingState))
    }

    override fun onRecordingPeerJoined() {
        updateState(DyteRecordingState.RECORDING)
        controllerContainer.eventController.triggerEvent(DyteEventType.OnMeetingRecordingStarted)
    }

    override fun onRecordingPeerLeft() {
        updateState(DyteRecordingState.IDLE)
        controllerContainer.eventController.triggerEvent(DyteEventType.OnMeetingRecordingStopped)
    }

    /**
     * DyteRecordingState has no paused value, so a pause leaves the state as it is.
     */
    fun onRecordingPaused() {
        DyteLogger.info("DyteRecording::recording paused::")
    }

}
