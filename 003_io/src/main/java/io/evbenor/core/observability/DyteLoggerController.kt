/*
 * Buffers trace messages as DyteLog entries and uploads them in batches through the API client.
 * trace appends entries under logsMutex on the IO thread, with an id that rises by one each time.
 * A coroutine timer calls processLogs every 7000 ms, but only after init has built meetingMetaData
 * and set shouldStart. processLogs copies the list, takes up to 20 entries still in NONE status,
 * marks them, uploads them, then sets them to PUSHED or back to NONE if an exception is thrown.
 * pushAllNow runs the same path with no batch limit.
 */
package io.evbenor.core.observability

import io.evbenor.core.Utils
import io.evbenor.core.controllers.BaseController
import io.evbenor.core.controllers.IControllerContainer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class DyteLoggerController(controllerContainer: IControllerContainer): BaseController(controllerContainer), IDyteLoggerController {
    private var shouldStart: Boolean = false
    private var logs: ArrayList<DyteLog> = ArrayList()
    private val logsMutex = Mutex()
    
    private val job = SupervisorJob()
    private val scope = CoroutineScope(Dispatchers.Default + job)

    lateinit var meetingMetaData: MeetingMetaData

    private var logId: Int = 0

    /**
     * Waits delayMillis, then runs action once, or runs it repeatedly with repeatMillis between
     * runs when repeatMillis is positive; the loop ends only when the job is cancelled during a
     * delay.
     */
    private fun startCoroutineTimer(delayMillis: Long = 0, repeatMillis: Long = 0, action: () -> Unit) = scope.launch(Dispatchers.Default) {
        delay(delayMillis)
        if (repeatMillis > 0) {
            while (true) {
                action()
                delay(repeatMillis)
            }
        } else {
            action()
        }
    }

    /**
     * Created with the instance and ticking every 7000 ms from the start; ticks before init do
     * nothing because shouldStart is still false.
     */
    private val timer = startCoroutineTimer(0L, 7000L) {
        if (shouldStart) {
            println("DyteMobileClient | DyteLoggerController do something here ${logs.size}")
            processLogs()
        }
    }

    private fun processLogs(shouldPushAll: Boolean = false) {
        println("DyteMobileClient | DyteLoggerController processLogs ")
        // The copy holds the same DyteLog objects as the field, so status changes below reach the
        // shared buffer even though the lock is held only while copying.
        var logs = runBlocking { logsMutex.withLock { ArrayList<DyteLog>(logs) } }
        // Example: with 45 entries in NONE, a normal tick takes the first 20 in list order and the
        // remaining 25 wait for later ticks.
        var logsToBeProcessed: List<DyteLog> = logs.filter {
            it.status == LogStatus.NONE
        }.take(
            if(shouldPushAll) Int.MAX_VALUE
            else 20
        )

        if (logsToBeProcessed.isNotEmpty()) {
            controllerContainer.platformUtilsProvider.platformUtils.runOnIoThread {
                runBlocking {
                    // Moving the batch out of NONE keeps the next tick from picking the same
                    // entries while this upload is still running.
                    logsToBeProcessed.map { it.status = LogStatus.PROCESSIGN }
                    try {
                        controllerContainer.apiClient.uploadLogs(PostDyteLogs(
                            logs = logsToBeProcessed,
                            meta = meetingMetaData,
                            packageName = "mobile-core"
                        ))
                        logsToBeProcessed.forEach {
                            logs.first { log -> log.id == it.id }.status = LogStatus.PUSHED
                        }
                    } catch (e: Exception) {
                        // Failed upload: mark the batch as pending again so it is retried
                        logsToBeProcessed.forEach {
                            logs.first { log -> log.id == it.id }.status = LogStatus.NONE
                        }
                    }
                }
            }
        }
    }

    private fun startTimer() {
        println("DyteMobileClient | DyteLoggerController startTimer ")
        shouldStart = true
        timer.start()
    }

    private fun cancelTimer() {
        timer.cancel()
    }

    override fun init() {
        println("DyteMobileClient | DyteLogger init ${Utils.getDeviceInfo(controllerContainer.platformUtilsProvider.platformUtils)}")
        // This must be set before the first upload, since processLogs reads meetingMetaData and
        // the timer only proceeds after startTimer.
        meetingMetaData = MeetingMetaData(
            Peer = controllerContainer.metaController.peerId,
            Session = controllerContainer.metaController.roomName,
            Organization = controllerContainer.metaController.orgId,
            OS = controllerContainer.platformUtilsProvider.platformUtils.osVersion,
            useCoreCode = true,
            Device = controllerContainer.platformUtilsProvider.platformUtils.deviceInfo
            )

        startTimer()
    }

    override fun traceLog(message: String) {
        trace(message, LogSeverity.log)
    }

    override fun traceWarning(message: String) {
        trace(message, LogSeverity.warn)
    }

    override fun traceError(message: String) {
        trace(message, LogSeverity.error)
    }

    private fun trace(message: String, type: LogSeverity) {
        controllerContainer.platformUtilsProvider.platformUtils.runOnIoThread { runBlocking { logsMutex.withLock {
            logs.add(DyteLog(
                id = logId,
                message = message,
                timeStamp = controllerContainer.platformUtilsProvider.platformUtils.currentTime,
                status = LogStatus.NONE,
                severity = type)
            )
            logId += 1
        } } }
    }

    override fun pushAllNow() {
        processLogs(shouldPushAll = true)
    }
}
