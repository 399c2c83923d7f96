/*
 * Uploads a file in two steps: it asks the presigned URL service for a put location and a get
 * location for the file's name in the current room, then PUTs the file's bytes to the put
 * location. The room can change between uploads through setRoomUUID, and each upload uses the room
 * it reads when it starts.
 */
package io.evbenor.core.chat

import io.evbenor.core.chat.ChatFileUploader.UploadFileResult
import io.evbenor.core.network.PresignedUrlApiService
import io.evbenor.core.platform.PlatformFile
import io.ktor.client.HttpClient
import io.ktor.client.request.header
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode

/**
 * Uploads a chat file to the presigned location of the room and returns its read location.
 */
internal class DefaultChatFileUploader(
    private var roomUUID: String,
    private val presignedUrlApiService: PresignedUrlApiService,
) : ChatFileUploader {
    /**
     * Built on the first upload. With expectSuccess off, an error status comes back as a response
     * that is checked below instead of being thrown.
     */
    private val httpClient: HttpClient by lazy { HttpClient { expectSuccess = false } }

    override fun setRoomUUID(uuid: String) {
        roomUUID = uuid
    }

    override suspend fun uploadFile(file: PlatformFile): UploadFileResult {
        val presignedUrl = presignedUrlApiService.getPresignedUrl2(file.name, roomUUID)?.data
        val putLocation = presignedUrl?.putLocation
        val getLocation = presignedUrl?.getLocation
        if (putLocation.isNullOrBlank() || getLocation.isNullOrBlank()) {
            return UploadFileResult.UploadFailed("Failed to get presigned url")
        }
        val response = httpClient.request {
            url(putLocation)
            file.mimeType?.let { header(HttpHeaders.ContentType, it) }
            setBody(file.content)
            method = HttpMethod.Put
        }
        // Only exactly 200 counts as success, so a 201 or 204 from the put location is reported as
        // a failed upload.
        if (response.status.value != HttpStatusCode.OK.value) {
            return UploadFileResult.UploadFailed("Failed to upload file")
        }
        return UploadFileResult.Uploaded(getLocation)
    }
}
