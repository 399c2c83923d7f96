/*
 * Two entry points differ only in the query key that names the room. Both go through fetch, which
 * returns null for a non-2xx status instead of throwing as ApiClient does.
 */
package io.evbenor.core.network

import io.evbenor.core.network.models.PresignedUrlResponse
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.http.isSuccess

/**
 * Asks the meeting's backend where to upload a chat file. No auth header is sent; null means no
 * place was given, and the callers then fail the upload.
 */
class PresignedUrlApiService(private val baseUrl: String) : BaseApiService() {
  suspend fun getPresignedUrl2(fileName: String, roomUuid: String): PresignedUrlResponse? =
    fetch(fileName, "roomUuid", roomUuid)

  suspend fun getPresignedUrl(fileName: String, roomName: String): PresignedUrlResponse? =
    fetch(fileName, "roomName", roomName)

  private suspend fun fetch(fileName: String, roomKey: String, room: String): PresignedUrlResponse? {
    // Uses the same base-URL trimming as ApiClient; values passed to parameter are query-encoded.
    val response = client.get("${baseUrl.trimEnd('/')}/${ApiClient.PRESIGNED_URL}") {
      parameter("fileName", fileName)
      parameter(roomKey, room)
    }
    // Only the status decides null; a 2xx body that fails to decode still throws.
    return if (response.status.isSuccess()) response.body() else null
  }
}
