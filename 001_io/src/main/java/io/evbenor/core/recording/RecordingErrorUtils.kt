/*
 * Holds recording error codes and fixed texts, turns a code into its default message for
 * RecordingError, and names each case for the inherited error formatting.
 */
package io.evbenor.core.recording

import io.evbenor.core.errors.ErrorStringProvider

internal object RecordingErrorUtils : ErrorStringProvider<RecordingError>() {
    internal const val ERR_CODE_PERMISSION_DENIED = 7000
    internal const val ERR_CODE_OPERATION_FAILED = 7001
    internal const val ERR_CODE_NO_REC = 7002
    internal const val ERR_CODE_INVALID_STATE = 7003

    internal const val START_EXCEPTION = "Recording start exception."
    internal const val STOP_EXCEPTION = "Recording stop exception."
    internal const val RESUME_EXCEPTION = "Recording resume exception."
    internal const val PAUSE_EXCEPTION = "Recording pause exception."

    /**
     * Looks up the text by code; any unlisted code, such as 7004, gets the generic "Failed to
     * execute operation." This runs whenever a RecordingError case is built without its own
     * message.
     */
    fun getErrorString(errorCode: Int) = when(errorCode) {
        ERR_CODE_PERMISSION_DENIED -> "Record permission is not given on preset editor."
        ERR_CODE_OPERATION_FAILED -> "Operation failed on recording."
        ERR_CODE_NO_REC -> "There is no recording in progress."
        ERR_CODE_INVALID_STATE -> "Invalid recording state."
        else -> "Failed to execute operation."
    }

    /**
     * The data objects and OperationFailed all match through is checks; any other subclass is
     * named RecordingError.
     */
    override fun getErrorClassName(error: RecordingError): String {
        return when(error) {
            is RecordingError.RecordingNotFound -> "RecordingNotFound"
            is RecordingError.OperationFailed -> "OperationFailed"
            is RecordingError.PermissionDenied -> "PermissionDenied"
            else -> "RecordingError"
        }
    }
}
