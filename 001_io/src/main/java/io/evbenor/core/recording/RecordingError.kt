/*
 * Recording errors default their message to the text RecordingErrorUtils.getErrorString gives for
 * their code; OperationFailed alone replaces it with the caller's text, and toString delegates to
 * RecordingErrorUtils.
 */
package io.evbenor.core.recording

import io.evbenor.core.errors.DyteError

sealed class RecordingError(
    override val code: Int,
    override val message: String = RecordingErrorUtils.getErrorString(code)
) : DyteError {
    data object PermissionDenied :
        RecordingError(code = RecordingErrorUtils.ERR_CODE_PERMISSION_DENIED)

    class OperationFailed(errorMessage: String) :
        RecordingError(code = RecordingErrorUtils.ERR_CODE_OPERATION_FAILED, message = errorMessage)

    /**
     * Code 7002 yields "There is no recording in progress."
     */
    data object RecordingNotFound :
        RecordingError(code = RecordingErrorUtils.ERR_CODE_NO_REC)

    override fun toString(): String {
        return RecordingErrorUtils.errorToString(this)
    }
}
