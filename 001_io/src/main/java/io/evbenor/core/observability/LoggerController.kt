/*
 * Buffers trace messages in memory and uploads them in batches through the API client. init
 * registers this controller with DyteLogger, builds the meeting metadata and starts a loop that
 * uploads up to 20 unsent logs every 7000 ms. pushAllNow uploads every unsent log at once. All
 * work is launched on serialScope, and uploads read the metadata set up in init.
 */
package io.evbenor.core.observability

import defaults.BuildKonfig

import io.evbenor.core.controllers.BaseController
import io.evbenor.core.controllers.IControllerContainer

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class LoggerController(controllerContainer: IControllerContainer) :
    BaseController(controllerContainer), ILoggerController {
    /**
     * Assigned only inside init's coroutine, and both processLogs and setPostInitInfo read it, so
     * they rely on that coroutine having run first.
     */
    private lateinit var meetingMetaData: MeetingMetaData
    
    /**
     * Each new log takes this id, and processLogs matches uploaded logs back to their entries by
     * it.
     */
    private var logId = 0
    private var logs: ArrayList<DyteLog> = arrayListOf()
    private var roomName = "no-room"
    
    // Uploads pending logs, then waits one tick, forever
    private suspend fun startTimerContinuous(tickInMillis: Long) {
        while (true) {
            processLogs()
            delay(tickInMillis)
        }
    }
    
    private suspend fun processLogs(shouldPushAll: Boolean = false) {
        // The copy holds the same DyteLog objects, so status changes made through it also mark the
        // entries in logs, while logs added during the upload don't disturb this iteration.
        val logArray = ArrayList(logs)
        
        // For example, with 45 unsent logs a timer tick sends the first 20, while pushAllNow sends
        // all 45.
        val logsToBeProcessed = logArray.filter { it.status == LogStatus.NONE }
            .take(if (shouldPushAll) Int.MAX_VALUE else 20)
        
        if (logsToBeProcessed.isEmpty()) return
        
        try {
            controllerContainer.apiClient
                .uploadLogs(
                    PostDyteLogs(
                        meetingMetaData,
                        logsToBeProcessed,
                        "mobile-core"
                    )
                )
            // Logs become PUSHED only after uploadLogs returns without throwing.
            logsToBeProcessed.forEach { processed ->
                logArray.firstOrNull { processed.id == it.id }!!.status = LogStatus.PUSHED
            }
        } catch (e: Exception) {
            // On failure the batch stays NONE, so the next tick selects it again.
            logsToBeProcessed.forEach { processed ->
                logArray.firstOrNull { processed.id == it.id }!!.status = LogStatus.NONE
            }
        }
    }
    
    override fun init() {
        DyteLogger.loggerController = this
        serialScope.launch {
            meetingMetaData = MeetingMetaData(
                controllerContainer.metaController.peerId,
                roomName,
                "no-org",
                BuildKonfig.sdkVersion,
                true,
                controllerContainer.platformUtilsProvider.platformUtils.deviceInfo,
                controllerContainer.platformUtilsProvider.platformUtils.deviceModel,
                controllerContainer.platformUtilsProvider.platformUtils.deviceType,
                controllerContainer.platformUtilsProvider.platformUtils.sdkType,
                controllerContainer.platformUtilsProvider.platformUtils.batteryLevel,
                controllerContainer.platformUtilsProvider.platformUtils.osVersion,
            )
            // This call never returns, so the launched coroutine keeps running the upload loop.
            startTimerContinuous(7000)
        }
    }
    
    override fun traceLog(message: String) {
        serialScope.launch {
            trace(message, LogSeverity.log)
        }
    }
    
    override fun traceWarning(message: String) {
        serialScope.launch {
            trace(message, LogSeverity.warn)
        }
    }
    
    override fun traceError(message: String) {
        serialScope.launch {
            trace(message, LogSeverity.error)
        }
    }
    
    @Synchronized
    private fun trace(message: String, severity: LogSeverity) {
        serialScope.launch {
            withContext(serialScope.coroutineContext) {
                logs.add(
                    DyteLog(
                        logId,
                        message,
                        controllerContainer.platformUtilsProvider.platformUtils.utcTimeNow,
                        LogStatus.NONE,
                        severity
                    )
                )
                // The counter is bumped after each add, so ids stay unique and increasing.
                logId++
            }
        }
    }
    
    override fun pushAllNow() {
        serialScope.launch {
            processLogs(true)
        }
    }
    
    override fun setPostInitInfo(organizationId: String, roomName: String) {
        serialScope.launch {
            // Only the room and organization change, and every other field keeps the value set in
            // init.
            meetingMetaData = meetingMetaData.copy(roomName = roomName, organizationId = organizationId)
        }
    }
    
}
