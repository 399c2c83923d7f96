/*
 * Keeps the chat state that concrete chat controllers share and runs the checks that come before
 * any outgoing chat message. Every send path checks permission first, then the rate limiter, then
 * the content, and only then calls an abstract socket method that a subclass supplies. Permission
 * is public when peerIds is empty and private otherwise. Files and images are first uploaded
 * through chatFileUploader, and the socket method sends the uploaded location. Subclasses feed
 * incoming messages in through handleMessage or handleMultipleMessages into one list, which is
 * split into public and private views each time it is read.
 */
package io.evbenor.core.chat

import android.net.Uri

import io.evbenor.core.ChatErrorCodes
import io.evbenor.core.DyteError
import io.evbenor.core.Result
import io.evbenor.core.chat.MessageRateLimiter.RateLimitCheckResult
import io.evbenor.core.chat.models.ChatChannel
import io.evbenor.core.chat.models.MessageRateLimit
import io.evbenor.core.events.EventEmitter
import io.evbenor.core.feat.DyteChatMessage
import io.evbenor.core.listeners.DyteChatEventsListener
import io.evbenor.core.models.DyteJoinedMeetingParticipant
import io.evbenor.core.models.DyteSelfParticipant
import io.evbenor.core.observability.DyteLogger
import io.evbenor.core.platform.IDytePlatformUtilsProvider
import io.evbenor.core.platform.PlatformFile
import io.evbenor.core.plugins.PluginChatSender
import io.evbenor.core.utils.TextUtils
import io.evbenor.core.utils.WriteHeavyMutableList

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/**
 * Subclasses supply the history fetch and the socket sends. The two private-chat flags are fixed
 * at construction, while public permissions are read from selfParticipant on every send.
 */
internal abstract class BaseChatController(
  private val platformUtilsProvider: IDytePlatformUtilsProvider,
  internal val selfParticipant: DyteSelfParticipant,
  private val canSendPrivateChatText: Boolean,
  private val canSendPrivateChatFile: Boolean,
  private val chatFileUploader: ChatFileUploader,
  private val messageRateLimiter: MessageRateLimiter,
  protected val scope: CoroutineScope,
) : EventEmitter<DyteChatEventsListener>(), IChatController, PluginChatSender {
  companion object {
    /**
     * Matched as exact strings against file.mimeType, so a null type or any other spelling is
     * rejected.
     */
    private val ACCEPTED_IMAGE_TYPES = listOf("image/jpeg", "image/png")
    private const val DEFAULT_CHARACTER_LIMIT = 2000
  }

  private var roomUUID: String? = null
  /**
   * Starts at 2000 and is changed only by setCharacterLimit, which keeps it within 1..2000.
   */
  private var _characterLimit: Int = DEFAULT_CHARACTER_LIMIT
  override val characterLimit: Int
    get() = _characterLimit
  override val messageRateLimit: MessageRateLimit
    get() = messageRateLimiter.getRateLimit()

  /**
   * Holds public and private messages together; each of the views below filters it again on every
   * read and returns a new list.
   */
  private val _messages = WriteHeavyMutableList<DyteChatMessage>()

  override val channels: List<ChatChannel> = mutableListOf()

  init {
    // Limiter resets are forwarded to listeners only while the local participant is in the room;
    // the collector runs for as long as scope is active.
    messageRateLimiter.rateLimitResetEvent.onEach {
      if (selfParticipant.roomJoined) {
        emitEvent { it.onMessageRateLimitReset() }
      }
    }.launchIn(scope)
  }

  override fun setRateLimit(maxMessages: Int, intervalInSeconds: Long, cooldownInSeconds: Long): DyteError? {
    return try {
      messageRateLimiter.setRateLimit(maxMessages, intervalInSeconds)
      null
    } catch (e: Exception) {
      DyteError(ChatErrorCodes.Invalid_Argument, e.message)
    }
  }

  /**
   * Null means the limiter accepted the values; any exception it throws becomes an
   * Invalid_Argument error carrying the exception message instead of propagating.
   */
  override fun setRateLimit(maxMessages: Int, intervalInSeconds: Long): DyteError? {
    return try {
      messageRateLimiter.setRateLimit(maxMessages, intervalInSeconds)
      null
    } catch (e: Exception) {
      DyteError(ChatErrorCodes.Invalid_Argument, e.message)
    }
  }

  /**
   * The upload path needs the room id too, so it is passed on to chatFileUploader.
   */
  override fun setRoomUUID(uuid: String) {
    this.roomUUID = uuid
    chatFileUploader.setRoomUUID(uuid)
  }

  @Suppress("override")
  override val messages: List<DyteChatMessage>
    get() = _messages.filter {
      // A message is public when its target list is empty; one whose targetUserIds is null is in
      // neither this view nor privateChatMessages.
      it.targetUserIds?.isEmpty() ?: false
    }

  @Suppress("override")
  override val privateChatMessages: List<DyteChatMessage>
    get() = _messages.filter {
      it.targetUserIds?.isNotEmpty() ?: false
    }


  /**
   * Failures are only logged, so after an error the stored messages stay as they were and
   * listeners hear nothing.
   */
  override suspend fun loadChatMessages() {
    try {
      val chatMessages = getChatMessages()
      handleMultipleMessages(chatMessages)
    } catch (e: Exception) {
      DyteLogger.error("DyteChat::loadChatMessages::error", e)
    }
  }

  /**
   * Replaces the whole history rather than appending. An empty load clears the list without
   * notifying listeners, because the event is emitted only when messages remain.
   */
  protected fun handleMultipleMessages(newMessages: List<DyteChatMessage>) {
    _messages.clear()
    _messages.addAll(newMessages)
    if (_messages.isNotEmpty())
      emitEvent { it.onChatUpdates(messages) }
  }

  /**
   * Listeners get the new message first, then the public view; a private message still triggers
   * onChatUpdates with the public list.
   */
  protected fun handleMessage(newMessage: DyteChatMessage) {
    _messages.add(newMessage)
    emitEvent {
      it.onNewChatMessage(newMessage)
      it.onChatUpdates(messages)
    }
  }

  protected abstract suspend fun getChatMessages(): List<DyteChatMessage>

  /**
   * Checks run in this order: permission, rate limit, blank text, length. A blank message sent
   * while over the limit therefore reports the rate-limit error.
   */
  override fun sendMessageToPeers(message: String, peerIds: List<String>): DyteError? {
    DyteLogger.debug("DyteChat::sendTextMessage")
    // An empty peerIds means public chat, which is governed by the live permission; a non-empty
    // list uses the constructor flag instead.
    if (peerIds.isEmpty() && !selfParticipant.permissions.chat.canSendText) {
      DyteLogger.debug("DyteChat::sendMessageToPeers::public_chat_permission_denied")
      return DyteError(ChatErrorCodes.Chat_Not_Supported)
    }
    if (peerIds.isNotEmpty() && !canSendPrivateChatText) {
      DyteLogger.debug("DyteChat::sendMessageToPeers::private_chat_permission_denied")
      return DyteError(ChatErrorCodes.Chat_Not_Supported)
    }
    val rateLimitCheckResult = messageRateLimiter.checkRateLimit()
    if (rateLimitCheckResult is RateLimitCheckResult.LimitBreached) {
      val rateLimit = messageRateLimit
      DyteLogger.warn(
        "DyteChat::sendTextMessage::rate limit reached",
        mapOf(
          "MaxMessages" to rateLimit.maxMessages.toString(),
          "Interval" to rateLimit.intervalInSeconds.toString(),
        ),
      )

      // Uses the numeric code and a metadata map so callers can read dytechat_seconds_until_reset.
      // For example, 5 messages per 60 seconds gives "Rate limit of 5 messages per 60 seconds
      // reached."
      return DyteError(
        ChatErrorCodes.Rate_Limit_Breached.code,
        "Rate limit of ${rateLimit.maxMessages} messages per ${rateLimit.intervalInSeconds} seconds reached.",
        mapOf("dytechat_seconds_until_reset" to rateLimitCheckResult.secondsUntilReset),
      )
    }
    if (message.isBlank()) {
      return DyteError(ChatErrorCodes.Invalid_Argument, "Message cannot be blank or empty.")
    }
    // Measured with TextUtils.userPerceivedLength rather than String.length. A message exactly at
    // the limit passes and one unit more fails.
    if (with(TextUtils) { message.userPerceivedLength } > _characterLimit) {
      return DyteError(
        ChatErrorCodes.Character_Limit_Exceeded,
        "Message exceeds character limit of $_characterLimit characters.",
      )
    }
    // The send runs later in scope, so the null returned here only means the checks passed; the
    // Result from sendTextMessageSocket is discarded.
    scope.launch {
      try {
        sendTextMessageSocket(message, peerIds)
      } catch (e: Exception) {
        // send errors are ignored
      }
    }
    return null // null is success
  }

  override fun setCharacterLimit(characterLimit: Int): DyteError? {
    // Rejects 0, anything below -1 and anything above 2000. For example, 500 is stored as 500 and
    // -1 is stored as 2000.
    if (characterLimit < -1 || characterLimit == 0 || characterLimit > 2000) {
      return DyteError(
        ChatErrorCodes.Invalid_Argument,
        "Must be between 1 and 2000, or -1 for the maximum limit.",
      )
    }
    this._characterLimit = when (characterLimit) {
      -1 -> 2000
      else -> characterLimit
    }
    return null
  }

  protected abstract suspend fun sendTextMessageSocket(
    message: String,
    peerIds: List<String>,
  ): Result<Unit, DyteError>

  /**
   * Same checks as the path overload; only the getPlatformFile argument and the log levels differ.
   */
  override suspend fun sendFileMessageToPeers(
    fileUri: Uri,
    peerIds: List<String>,
  ): Result<Unit, DyteError> {
    DyteLogger.debug("DyteChat::sendFileMessage")
    if (peerIds.isEmpty() && !selfParticipant.permissions.chat.canSendFiles) {
      DyteLogger.debug("DyteChat::sendFileMessageToPeers::chat_permission_denied")
      return Result.Failure(DyteError(ChatErrorCodes.Chat_Files_Not_Supported))
    }
    if (peerIds.isNotEmpty() && !canSendPrivateChatFile) {
      DyteLogger.debug("DyteChat::sendFileMessageToPeers::private_chat_permission_denied")
      return Result.Failure(DyteError(ChatErrorCodes.Chat_Files_Not_Supported))
    }
    val rateLimitCheckResult = messageRateLimiter.checkRateLimit()
    if (rateLimitCheckResult is RateLimitCheckResult.LimitBreached) {
      val rateLimit = messageRateLimit
      DyteLogger.warn(
        "DyteChat::sendFileMessage::rate limit reached",
        mapOf(
          "MaxMessages" to rateLimit.maxMessages.toString(),
          "Interval" to rateLimit.intervalInSeconds.toString(),
        ),
      )

      return Result.Failure(
        DyteError(
          ChatErrorCodes.Rate_Limit_Breached.code,
          "Rate limit of ${rateLimit.maxMessages} messages per ${rateLimit.intervalInSeconds} seconds reached.",
          mapOf("dytechat_seconds_until_reset" to rateLimitCheckResult.secondsUntilReset),
        ),
      )
    }
    // A null result means the Uri could not be read, which is reported as Invalid_Argument before
    // anything is uploaded.
    val file = platformUtilsProvider.platformUtils.getPlatformFile(fileUri)
    if (file == null) {
      DyteLogger.error("DyteChat::sendFileMessageToPeers::chat_read_file_failed")
      return Result.Failure(
        DyteError(ChatErrorCodes.Invalid_Argument, "Unable to read file from storage."),
      )
    }

    return sendFileMessageInternal(file, peerIds)
  }

  /**
   * Path-based twin of the Uri overload, with the same checks in the same order before
   * sendFileMessageInternal.
   */
  override suspend fun sendFileMessageToPeers(
    filePath: String,
    peerIds: List<String>,
  ): Result<Unit, DyteError> {
    DyteLogger.debug("DyteChat::sendFileMessage")
    if (peerIds.isEmpty() && !selfParticipant.permissions.chat.canSendFiles) {
      DyteLogger.debug("DyteChat::sendFileMessageToPeers::chat_permission_denied")
      return Result.Failure(DyteError(ChatErrorCodes.Chat_Files_Not_Supported))
    }
    if (peerIds.isNotEmpty() && !canSendPrivateChatFile) {
      DyteLogger.debug("DyteChat::sendFileMessageToPeers::private_chat_permission_denied")
      return Result.Failure(DyteError(ChatErrorCodes.Chat_Files_Not_Supported))
    }
    val rateLimitCheckResult = messageRateLimiter.checkRateLimit()
    if (rateLimitCheckResult is RateLimitCheckResult.LimitBreached) {
      val rateLimit = messageRateLimit
      DyteLogger.warn(
        "DyteChat::sendFileMessage::rate limit reached",
        mapOf(
          "MaxMessages" to rateLimit.maxMessages.toString(),
          "Interval" to rateLimit.intervalInSeconds.toString(),
        ),
      )

      return Result.Failure(
        DyteError(
          ChatErrorCodes.Rate_Limit_Breached.code,
          "Rate limit of ${rateLimit.maxMessages} messages per ${rateLimit.intervalInSeconds} seconds reached.",
          mapOf("dytechat_seconds_until_reset" to rateLimitCheckResult.secondsUntilReset),
        ),
      )
    }
    // A path that cannot be read gives null here and fails without an upload.
    val file = platformUtilsProvider.platformUtils.getPlatformFile(filePath)
    if (file == null) {
      DyteLogger.warn("DyteChat::sendFileMessage::chat_read_file_failed")
      return Result.Failure(
        DyteError(
          ChatErrorCodes.Invalid_Argument,
          "Unable to read file from storage.",
        ),
      )
    }

    return sendFileMessageInternal(file, peerIds)
  }

  /**
   * Image sends share the file-send permission checks, so canSendFiles and canSendPrivateChatFile
   * also govern images.
   */
  override suspend fun sendImageMessageToPeers(
    imageUri: Uri,
    peerIds: List<String>,
  ): Result<Unit, DyteError> {
    DyteLogger.debug("DyteChat::sendImageMessage")
    if (peerIds.isEmpty() && !selfParticipant.permissions.chat.canSendFiles) {
      DyteLogger.warn("DyteChat::sendImageMessageToPeers::permission_denied")
      return Result.Failure(DyteError(ChatErrorCodes.Chat_Files_Not_Supported))
    }
    if (peerIds.isNotEmpty() && !canSendPrivateChatFile) {
      DyteLogger.warn("DyteChat::sendImageMessageToPeers::permission_denied")
      return Result.Failure(DyteError(ChatErrorCodes.Chat_Files_Not_Supported))
    }
    val rateLimitCheckResult = messageRateLimiter.checkRateLimit()
    if (rateLimitCheckResult is RateLimitCheckResult.LimitBreached) {
      val rateLimit = messageRateLimit
      DyteLogger.warn(
        "DyteChat::sendImageMessage::rate limit reached",
        mapOf(
          "MaxMessages" to rateLimit.maxMessages.toString(),
          "Interval" to rateLimit.intervalInSeconds.toString(),
        ),
      )

      return Result.Failure(
        DyteError(
          ChatErrorCodes.Rate_Limit_Breached.code,
          "Rate limit of ${rateLimit.maxMessages} messages per ${rateLimit.intervalInSeconds} seconds reached.",
          mapOf("dytechat_seconds_until_reset" to rateLimitCheckResult.secondsUntilReset),
        ),
      )
    }
    // Only readability is checked here; the JPEG/PNG check happens in sendImageMessageInternal
    // after the file is read.
    val file = platformUtilsProvider.platformUtils.getPlatformFile(imageUri)
    if (file == null) {
      DyteLogger.error("DyteChat::sendImageMessage::cannot read file")
      return Result.Failure(
        DyteError(
          ChatErrorCodes.Invalid_Argument,
          "Unable to read image file from storage.",
        ),
      )
    }
    return sendImageMessageInternal(file, peerIds)
  }

  override suspend fun sendImageMessageToPeers(
    imagePath: String,
    peerIds: List<String>,
  ): Result<Unit, DyteError> {
    DyteLogger.debug("DyteChat::sendImageMessage")
    if (peerIds.isEmpty() && !selfParticipant.permissions.chat.canSendFiles) {
      DyteLogger.debug("DyteChat::sendImageMessageToPeers::permission_denied")
      return Result.Failure(DyteError(ChatErrorCodes.Chat_Files_Not_Supported))
    }
    if (peerIds.isNotEmpty() && !canSendPrivateChatFile) {
      DyteLogger.debug("DyteChat::sendImageMessageToPeers::permission_denied")
      return Result.Failure(DyteError(ChatErrorCodes.Chat_Files_Not_Supported))
    }
    // Same rate-limit handling as the other send paths, including the seconds-until-reset
    // metadata.
    val rateLimitCheckResult = messageRateLimiter.checkRateLimit()
    if (rateLimitCheckResult is RateLimitCheckResult.LimitBreached) {
      val rateLimit = messageRateLimit
      DyteLogger.warn(
        "DyteChat::sendImageMessage::rate limit reached",
        mapOf(
          "MaxMessages" to rateLimit.maxMessages.toString(),
          "Interval" to rateLimit.intervalInSeconds.toString(),
        ),
      )

      return Result.Failure(
        DyteError(
          ChatErrorCodes.Rate_Limit_Breached.code,
          "Rate limit of ${rateLimit.maxMessages} messages per ${rateLimit.intervalInSeconds} seconds reached.",
          mapOf("dytechat_seconds_until_reset" to rateLimitCheckResult.secondsUntilReset),
        ),
      )
    }

    val file = platformUtilsProvider.platformUtils.getPlatformFile(imagePath)
    if (file == null) {
      DyteLogger.error("DyteChat::sendImageMessage::cannot read file")
      return Result.Failure(
        DyteError(
          ChatErrorCodes.Invalid_Argument,
          "Unable to read image file from storage.",
        ),
      )
    }
    return sendImageMessageInternal(file, peerIds)
  }

  /**
   * Checks the type before uploading, so an unsupported image never reaches chatFileUploader.
   * After a successful upload the socket call decides the final result.
   */
  private suspend fun sendImageMessageInternal(
    file: PlatformFile,
    peerIds: List<String>,
  ): Result<Unit, DyteError> {
    if (!ACCEPTED_IMAGE_TYPES.contains(file.mimeType)) {
      DyteLogger.error("sendImageMessage::image type ${file.mimeType} supported")
      return Result.Failure(
        DyteError(
          ChatErrorCodes.Invalid_Argument,
          "Only JPEG and PNG images are supported.",
        ),
      )
    }
    // file uploading
    val response = try {
      // A thrown exception and an UploadFailed response both end as Upload_Failed; the first
      // carries the exception message, the second carries response.reason.
      chatFileUploader.uploadFile(file = file)
    } catch (e: Exception) {
      return Result.Failure(DyteError(ChatErrorCodes.Upload_Failed, e.message))
    }
    return when (response) {
      is ChatFileUploader.UploadFileResult.Uploaded -> {
        // The result is the socket send's, so a message that could not be sent is a failure.
        sendImageMessageSocket(response.getLocation, peerIds)
      }
      is ChatFileUploader.UploadFileResult.UploadFailed -> {
        DyteLogger.error("DyteChat::sendImageMessage::${response.reason}")
        Result.Failure(DyteError(ChatErrorCodes.Upload_Failed, response.reason))
      }
    }
  }

  protected abstract suspend fun sendImageMessageSocket(
    path: String,
    peerIds: List<String>,
  ): Result<Unit, DyteError>

  /**
   * Unlike images, any file type is accepted; the name and size sent over the socket come from the
   * PlatformFile, and the URL comes from the upload response.
   */
  private suspend fun sendFileMessageInternal(
    file: PlatformFile,
    peerIds: List<String>,
  ): Result<Unit, DyteError> {
    // file uploading
    val response = try {
      chatFileUploader.uploadFile(file = file)
    } catch (e: Exception) {
      return Result.Failure(DyteError(ChatErrorCodes.Upload_Failed, e.message))
    }

    return when (response) {
      is ChatFileUploader.UploadFileResult.Uploaded -> {
        // As with images, the result is the socket send's.
        sendFileMessageSocket(
          response.getLocation, file.name, file.size,
          peerIds,
        )
      }
      is ChatFileUploader.UploadFileResult.UploadFailed -> {
        DyteLogger.error("DyteChat::sendFileMessage::failure_upload_file")
        Result.Failure(DyteError(ChatErrorCodes.Upload_Failed, response.reason))
      }
    }
  }

  protected abstract suspend fun sendFileMessageSocket(
    fileUrl: String,
    fileName: String,
    fileSize: Long,
    peerIds: List<String>,
  ): Result<Unit, DyteError>

  protected abstract suspend fun sendFileMessageSocket(
    fileUrl: String,
    fileName: String,
    fileSize: Long,
  ): Result<Unit, DyteError>

  /**
   * Plugin messages always go to public chat with no target peers, and any DyteError from the
   * checks is dropped.
   */
  override suspend fun sendTextMessageFromPlugin(message: String) {
    sendMessageToPeers(
      message,
      emptyList(),
    )
  }

  /**
   * Takes seconds and passes milliseconds, so 90 becomes 90000. A null time throws instead of
   * returning a placeholder.
   */
  protected fun parseTime(t: Long?): String {
    if (t != null) {
      return platformUtilsProvider.platformUtils.getUserDisplayableTime(t * 1000)
    }
    throw IllegalStateException("Message time is null")
  }

  @Suppress("override")
  override fun getPrivateChatMessages(participant: DyteJoinedMeetingParticipant): List<DyteChatMessage> {
    // Keeps only messages whose targets include both the given participant and the local
    // participant; messages between self and other peers are left out.
    return _messages.filter {
      it.targetUserIds?.contains(participant.userId) == true &&
        it.targetUserIds?.contains(
          selfParticipant.userId,
        ) == true
    }
  }
}
