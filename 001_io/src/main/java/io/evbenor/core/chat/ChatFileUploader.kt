/*
 * Contract for uploading a chat file once a room UUID is set, yielding either a location string or
 * a failure reason.
 */
package io.evbenor.core.chat

import io.evbenor.core.platform.PlatformFile

internal interface ChatFileUploader {
    fun setRoomUUID(uuid: String)

    suspend fun uploadFile(file: PlatformFile): UploadFileResult

    sealed interface UploadFileResult {
        data class Uploaded(val getLocation: String) : UploadFileResult
        data class UploadFailed(val reason: String) : UploadFileResult
    }
}
