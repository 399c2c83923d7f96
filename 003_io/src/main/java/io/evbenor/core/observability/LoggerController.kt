/*
 * Buffers log messages in memory and uploads them in batches with meeting and device metadata.
 * trace adds entries under a mutex, a repeating coroutine calls processLogs every 7 seconds once
 * init has run, and pushAllNow asks for an immediate upload. Each entry's status is NONE while
 * waiting, PROCESSIGN during an upload and PUSHED after one succeeds. A failed upload sets entries
 * back to NONE, so a later pass tries them again.
 */
package io.evbenor.core.observability

import defaults.BuildKonfig
import io.evbenor.core.controllers.BaseController
import io.evbenor.core.controllers.IControllerContainer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class LoggerController(controllerContainer: IControllerContainer) :
    BaseController(controllerContainer), ILoggerController {
    private val timer: Job
    private var shouldStart = false
    /**
     * Guarded by logsLock together with logId; entries are added here and their status changes in
     * place.
     */
    private var logs = ArrayList<DyteLog>()
    private val job = SupervisorJob()
    private val scope = CoroutineScope(Dispatchers.Default + job)
    private lateinit var meetingMetaData: MeetingMetaData
    /**
     * Increments under the lock, so ids follow insertion order: the first three traces get 0, 1
     * and 2.
     */
    private var logId = 0
    private val logsLock = Mutex()

    init {
        // Pushes pending logs every 7 seconds once the controller has been started
        timer = startCoroutineTimer(0, 7000) {
            // The job is already running from construction, so this flag is the only thing that
            // holds back uploads until init has set meetingMetaData.
            if (!shouldStart) {
                return@startCoroutineTimer
            }
            processLogs()
        }
    }

    private fun startCoroutineTimer(
        delayMillis: Long = 0,
        repeatMillis: Long = 0,
        action: () -> Unit
    ): Job {
        return scope.launch(Dispatchers.Default) {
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
    }

    private fun processLogs(shouldPushAll: Boolean = false) {
        // Copies the list under the lock so filtering does not run while trace adds entries; the
        // copy holds the same DyteLog objects, so status changes reach the shared list.
        val logs = runBlocking { logsLock.withLock { ArrayList(this@LoggerController.logs) } }
        val logsToBeProcessed =
            logs.filter { it.status == LogStatus.NONE }.take(if (shouldPushAll) Int.MAX_VALUE else 20)
        if (logsToBeProcessed.isEmpty()) return
        controllerContainer.platformUtilsProvider.platformUtils.runOnIoThread {
            runBlocking {
                logsToBeProcessed.forEach {
                    // Entries marked here no longer match the NONE filter, so a later pass does
                    // not send them again while this upload is running.
                    it.status = LogStatus.PROCESSIGN
                }
                try {
                    controllerContainer.apiClient.uploadLogs(
                        PostDyteLogs(
                            meetingMetaData,
                            logsToBeProcessed,
                            "mobile-core"
                        )
                    )
                    logsToBeProcessed.forEach {
                        // The lookup always succeeds because every entry being sent came from this
                        // same copy.
                        logs.find { p ->
                            return@find p.id == it.id
                        }!!.status = LogStatus.PUSHED
                    }
                } catch (e: Exception) {
                    logsToBeProcessed.forEach {
                        // Setting the status back to NONE puts the entries into the next pass.
                        logs.find { p ->
                            return@find p.id == it.id
                        }!!.status = LogStatus.NONE
                    }
                }
            }
        }
    }

    private fun startTimer() {
        shouldStart = true
        timer.start()
    }

    private fun cancelTimer() {
        timer.cancel()
    }

    override fun init() {
        // organizationId stays as a placeholder until setOrgId replaces it.
        meetingMetaData = MeetingMetaData(
            peerId = controllerContainer.metaController.peerId,
            roomName = controllerContainer.metaController.roomName,
            organizationId = "no-org",
            osVersion = controllerContainer.platformUtilsProvider.platformUtils.osVersion,
            sdkVersion = BuildKonfig.sdkVersion,
            isMobile = true,
            deviceInfo = controllerContainer.platformUtilsProvider.platformUtils.deviceInfo,
            deviceModel = controllerContainer.platformUtilsProvider.platformUtils.deviceModel,
            deviceType = controllerContainer.platformUtilsProvider.platformUtils.deviceType,
            sdkType = controllerContainer.platformUtilsProvider.platformUtils.sdkType,
            batteryLevel = controllerContainer.platformUtilsProvider.platformUtils.batteryLevel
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

    private fun trace(message: String, severity: LogSeverity) {
        controllerContainer.platformUtilsProvider.platformUtils.runOnIoThread { runBlocking { logsLock.withLock {
            logs.add(
                DyteLog(
                    id = logId,
                    log = message,
                    time = controllerContainer.platformUtilsProvider.platformUtils.utcTimeNow,
                    status = LogStatus.NONE,
                    severity = severity
                )
            )
            logId++
        } } }
    }

    override fun pushAllNow() {
        // Only schedules the upload on the IO thread and returns before it finishes; entries
        // already being sent are skipped.
        processLogs(true)
    }

    override fun setOrgId(organizationId: String) {
        // Works only after init, because meetingMetaData is lateinit and reading it earlier
        // throws.
        meetingMetaData = meetingMetaData.copy(organizationId = organizationId)
    }

}
