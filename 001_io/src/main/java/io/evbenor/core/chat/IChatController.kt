/*
 * Contract shared by the chat transports. It exposes current message and channel state read-only
 * and accepts configuration of the room and of message limits. It sends content addressed to
 * explicit peer id lists. Uploads come as suspending Uri and path overloads that return Result,
 * while text sending and limit setters report problems through a nullable DyteError.
 */
package io.evbenor.core.chat

import android.net.Uri
import io.evbenor.core.DyteError
import io.evbenor.core.Result
import io.evbenor.core.chat.models.ChatChannel
import io.evbenor.core.chat.models.GetMessagesResult
import io.evbenor.core.chat.models.MessageRateLimit
import io.evbenor.core.feat.DyteChatMessage
import io.evbenor.core.models.DyteJoinedMeetingParticipant

internal interface IChatController {
    val messages: List<DyteChatMessage>
    val privateChatMessages: List<DyteChatMessage>
    val channels: List<ChatChannel>
    val characterLimit: Int
    val messageRateLimit: MessageRateLimit

    fun setRoomUUID(uuid: String)
    suspend fun loadChatMessages()
    fun sendMessageToPeers(
        message: String,
        peerIds: List<String>,
    ): DyteError?

    suspend fun sendImageMessageToPeers(
        imageUri: Uri,
        peerIds: List<String>,
    ): Result<Unit, DyteError>

    suspend fun sendImageMessageToPeers(
        imagePath: String,
        peerIds: List<String>,
    ): Result<Unit, DyteError>

    suspend fun sendFileMessageToPeers(
        fileUri: Uri,
        peerIds: List<String>,
    ): Result<Unit, DyteError>

    suspend fun sendFileMessageToPeers(
        filePath: String,
        peerIds: List<String>,
    ): Result<Unit, DyteError>

    fun getPrivateChatMessages(participant: DyteJoinedMeetingParticipant): List<DyteChatMessage>

    /**
     * Pagination takes a timestamp anchor, a page size, an offset and a direction, plus an
     * optional channel id; failures come back as a String, not a DyteError.
     */
    suspend fun getMessagesPaginated(
        timestamp: Long,
        size: Int,
        offset: Int,
        reversed: Boolean,
        channelId: String?,
    ): Result<GetMessagesResult, String>

    fun setCharacterLimit(characterLimit: Int): DyteError?

    fun setRateLimit(
        maxMessages: Int,
        intervalInSeconds: Long,
        cooldownInSeconds: Long,
    ): DyteError?

    fun setRateLimit(
        maxMessages: Int,
        intervalInSeconds: Long,
    ): DyteError?
}
