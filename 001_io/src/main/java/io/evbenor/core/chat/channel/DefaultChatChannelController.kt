/*
 * Keeps a local list of chat channels in step with a socket service and exposes channel create,
 * update, member lookup and message sending on top of it. Requests are encoded with protocol
 * adapters, sent through requestResponse or send, and the replies are decoded back into
 * ChatChannel models. Channel create, update and room-message events pushed by the socket are
 * handled in handleChatChannelSocketEvent, which is the only place that adds channels one at a
 * time, replaces a single entry or bumps unread counts. loadAllChatChannels replaces the whole
 * list, and updateChannel can only act on channels already in it, so the list must be loaded
 * first.
 */
package io.evbenor.core.chat.channel

import android.net.Uri
import io.evbenor.core.Result
import io.evbenor.core.chat.ChatFileUploader
import io.evbenor.core.chat.ChatFileUploader.UploadFileResult
import io.evbenor.core.chat.ChatMessageMapper
import io.evbenor.core.chat.models.ChatChannel
import io.evbenor.core.chat.models.ChatChannel.ChannelVisibility
import io.evbenor.core.chat.models.ChatChannelUpdateParams
import io.evbenor.core.chat.models.SocketServiceFileMessage
import io.evbenor.core.chat.socketservice.ChatSocketEvent
import io.evbenor.core.controllers.chat.MessageType
import io.evbenor.core.events.EventEmitter
import io.evbenor.core.listeners.DyteChatChannelEventsListener
import io.evbenor.core.models.DyteParticipant
import io.evbenor.core.network.info.ChatChannelPermissions
import io.evbenor.core.observability.DyteLogger
import io.evbenor.core.platform.IDytePlatformUtils
import io.evbenor.core.socket.socketservice.ISockratesSocketService
import io.evbenor.core.socket.socketservice.SocketServiceEventListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import socket.chat.ChannelMember
import socket.chat.CreateChatChannelRequest
import socket.chat.GetChatChannelMembersResponse
import socket.chat.GetChatChannelRequest
import socket.chat.GetChatChannelResponse
import socket.chat.SendChatMessageToChannelRequest
import socket.chat.SendChatMessageToRoomResponse
import socket.chat.UpdateChatChannelRequest

/**
 * Permission checks run on the client against chatChannelPermissions before any request is sent;
 * denied calls return a Failure without touching the socket.
 */
internal class DefaultChatChannelController internal constructor(
  private val selfUserId: String,
  private val chatChannelPermissions: ChatChannelPermissions,
  private val chatFileUploader: ChatFileUploader,
  private val platformFileProvider: IDytePlatformUtils,
  private val socketService: ISockratesSocketService,
  private val chatMessageMapper: ChatMessageMapper,
  private val chatChannelEventEmitter: EventEmitter<DyteChatChannelEventsListener>,
  private val scope: CoroutineScope,
) : ChatChannelController {

  /**
   * Shared state written by loadAllChatChannels and by event handlers running in coroutines
   * launched on scope. Listeners are handed this same list instance, not a snapshot, so later
   * changes show through to anyone holding it.
   */
  override val channels: MutableList<ChatChannel> = mutableListOf()

  /**
   * One listener serves all three subscribed events; the event id is passed through so
   * handleChatChannelSocketEvent can branch on it, and the middle callback argument is ignored.
   */
  private val chatChannelSocketEventListener =
    SocketServiceEventListener { socketEvent, _, payload ->
      scope.launch {
        handleChatChannelSocketEvent(socketEvent, payload)
      }
    }

  private val logger = DyteLogger

  /**
   * Subscriptions are made once at construction, so events can arrive before loadAllChatChannels
   * has filled the list; those handlers then find no matching channel and drop updates for it.
   */
  init {
    socketService.subscribe(
      ChatChannelSocketEvent.CREATE_CHAT_CHANNEL.id,
      chatChannelSocketEventListener,
    )
    socketService.subscribe(
      ChatChannelSocketEvent.UPDATE_CHAT_CHANNEL.id,
      chatChannelSocketEventListener,
    )
    socketService.subscribe(ChatSocketEvent.SEND_MESSAGE_TO_ROOM.id, chatChannelSocketEventListener)
  }

  /**
   * Errors are logged and swallowed rather than thrown, so callers get no signal that loading
   * failed other than the list staying as it was.
   */
  override suspend fun loadAllChatChannels() {
    try {
      val chatChannelsResponse =
        socketService.requestResponse(event = ChatSocketEvent.GET_ALL_CHAT_CHANNELS.id, payload = null)
          ?: run {
            logger.warn("ChatChannelController::loadChatChannels::socket response is null")
            return
          }

      val getAllChatChannelResponse = try {
        GetChatChannelResponse.ADAPTER.decode(chatChannelsResponse)
      } catch (ex: Exception) {
        logger.warn("ChatChannelController::loadChatChannels::failed to decode getAllChatChannelResponse")
        return
      }

      // A channel that fails to convert is logged and skipped, so one bad entry does not drop the
      // rest of the response.
      val newChatChannels = getAllChatChannelResponse.chat_channels.mapNotNull { socketChatChannel ->
        try {
          socketChatChannel.toDyteChatChannel(chatMessageMapper)
        } catch (ex: Exception) {
          logger.warn(
            "ChatChannelController::loadChatChannels::socketChatChannel parsing failed",
            data = mapOf("error" to (ex.message ?: "")),
          )
          null
        }
      }

      // The list is replaced wholesale, not merged, so local unread counts built up from message
      // events are reset to the server's values.
      channels.clear()
      channels.addAll(newChatChannels)

      // When the server returns no channels the list is still cleared, but listeners are not
      // notified of the now-empty list.
      if (newChatChannels.isNotEmpty()) {
        chatChannelEventEmitter.emitEvent { eventListener ->
          eventListener.onChatChannelUpdates(channels)
        }
      }
    } catch (ex: Exception) {
      logger.error("ChatChannelController::loadChatChannels::error", ex)
    }
  }

  /**
   * The checks run in this order: no create permission at all, then visibility against permission,
   * then a blank name. For example, a PRIVATE permission with a PUBLIC request fails with "Not
   * allowed to create public channel" even when the name is blank. On success the channel is
   * returned but not added to channels; the list only grows when a CREATE_CHAT_CHANNEL event is
   * handled.
   */
  override suspend fun createChannel(
    name: String,
    memberIds: List<String>,
    displayPictureUrl: String?,
    visibility: ChannelVisibility,
    isDirectMessage: Boolean,
  ): Result<ChatChannel, String> {
    logger.info("ChatChannelController.createChannel")

    if (chatChannelPermissions.createPermission == ChatChannelPermissions.ChatChannelPermission.NONE) {
      logger.warn("ChatChannelController::createChannel::self not allowed to create channel")
      return Result.Failure("Not allowed to create channel")
    }

    // A PUBLIC channel needs PUBLIC or ALL create permission; a PRIVATE permission is not enough.
    if (visibility == ChannelVisibility.PUBLIC &&
      chatChannelPermissions.createPermission != ChatChannelPermissions.ChatChannelPermission.PUBLIC &&
      chatChannelPermissions.createPermission != ChatChannelPermissions.ChatChannelPermission.ALL
    ) {
      logger.warn("ChatChannelController::createChannel::self not allowed to create public channels")
      return Result.Failure("Not allowed to create public channel")
    }

    // The mirror rule for PRIVATE channels: only PRIVATE or ALL create permission allows it.
    if (visibility == ChannelVisibility.PRIVATE &&
      chatChannelPermissions.createPermission != ChatChannelPermissions.ChatChannelPermission.PRIVATE &&
      chatChannelPermissions.createPermission != ChatChannelPermissions.ChatChannelPermission.ALL
    ) {
      logger.warn("ChatChannelController::createChannel::self not allowed to create private channels")
      return Result.Failure("Not allowed to create private channel")
    }

    if (name.isBlank()) {
      logger.warn("ChatChannelController::createChannel::channel name is blank")
      return Result.Failure("Channel name must not be blank")
    }

    val trimmedName = name.trim()
    // A set removes repeated member ids, and the caller's own id is always added, so passing ["a",
    // "a"] sends two ids: "a" and selfUserId.
    val uniqueUserIds = mutableSetOf<String>()
    uniqueUserIds.addAll(memberIds)
    uniqueUserIds.add(selfUserId)

    val createChatChannelRequest = CreateChatChannelRequest(
      name = trimmedName,
      user_ids = uniqueUserIds.toList(),
      display_picture_url = displayPictureUrl,
      visibility = visibility.toSocketString(),
      is_direct_message = isDirectMessage,
    )

    val createChatChannelResponse = try {
      socketService.requestResponse(
        event = ChatChannelSocketEvent.CREATE_CHAT_CHANNEL.id,
        payload = CreateChatChannelRequest.ADAPTER.encode(createChatChannelRequest),
      )
    } catch (ex: Exception) {
      logger.error("ChatChannelController::createChannel::socket request failed ${ex.message}")
      return Result.Failure(ex.message ?: "Failed to send create channel request")
    }

    // A null reply is turned into a generic failure message instead of a success with no channel.
    if (createChatChannelResponse == null) {
      logger.warn("ChatChannelController::createChannel::socket response is null")
      return Result.Failure("Something went wrong!")
    }

    val response = try {
      GetChatChannelResponse.ADAPTER.decode(createChatChannelResponse)
    } catch (ex: Exception) {
      logger.warn("ChatChannelController::createChannel::failed to decode GetChatChannelResponse")
      return Result.Failure("Invalid response from sever")
    }

    // Only the first channel in the reply is used; any further entries are ignored.
    if (response.chat_channels.isEmpty()) {
      logger.info("ChatChannelController::createChannel::response missing created channel")
      return Result.Failure("Invalid response from sever")
    }

    val channelData = response.chat_channels[0]
    val channel = channelData.toDyteChatChannel(chatMessageMapper)

    return Result.Success(channel)
  }

  /**
   * Permission is checked against the channel's current visibility, not the visibility being
   * requested, so a PRIVATE-only updater may turn one of their private channels public. The
   * returned channel is not written back to channels; the list is only changed when an
   * UPDATE_CHAT_CHANNEL event is handled.
   */
  override suspend fun updateChannel(
    channelId: String,
    channelUpdateParams: ChatChannelUpdateParams,
  ): Result<ChatChannel, String> {
    logger.info("ChatChannelController.updateChannel")

    // The channel must already be in the local list, which is filled by loadAllChatChannels or by
    // create events.
    val channel =
      channels.firstOrNull { it.id == channelId }
        ?: return Result.Failure("Channel not found: $channelId")

    if (chatChannelPermissions.updatePermission == ChatChannelPermissions.ChatChannelPermission.NONE) {
      logger.warn("ChatChannelController::updateChannel::self not allowed to update channel")
      return Result.Failure("Not allowed to update channel")
    }

    if (channel.visibility == ChannelVisibility.PUBLIC &&
      chatChannelPermissions.updatePermission != ChatChannelPermissions.ChatChannelPermission.PUBLIC &&
      chatChannelPermissions.updatePermission != ChatChannelPermissions.ChatChannelPermission.ALL
    ) {
      logger.warn("ChatChannelController::updateChannel::self not allowed to update public channels")
      return Result.Failure("Not allowed to update public channel")
    }

    if (channel.visibility == ChannelVisibility.PRIVATE &&
      chatChannelPermissions.updatePermission != ChatChannelPermissions.ChatChannelPermission.PRIVATE &&
      chatChannelPermissions.updatePermission != ChatChannelPermissions.ChatChannelPermission.ALL
    ) {
      logger.warn("ChatChannelController::updateChannel::self not allowed to update private channels")
      return Result.Failure("Not allowed to update private channel")
    }

    // Each null field in channelUpdateParams falls back to the channel's current value, so the
    // request always carries a full set of fields. For example, params with only displayName =
    // "Team" keep the existing members, picture and visibility.
    val updateChatChannelRequest = UpdateChatChannelRequest(
      chat_channel_id = channel.id,
      name = channelUpdateParams.displayName ?: channel.displayName,
      user_ids = channelUpdateParams.memberIds ?: channel.memberIds,
      display_picture_url = channelUpdateParams.displayPictureUrl ?: channel.displayPictureUrl,
      visibility =
      (channelUpdateParams.visibility ?: channel.visibility).toSocketString(),
    )

    val updateChatChannelResponse = try {
      socketService.requestResponse(
        event = ChatChannelSocketEvent.UPDATE_CHAT_CHANNEL.id,
        payload = UpdateChatChannelRequest.ADAPTER.encode(updateChatChannelRequest),
      )
    } catch (ex: Exception) {
      logger.error("ChatChannelController::updateChannel::socket request failed ${ex.message}")
      return Result.Failure(ex.message ?: "Failed to send update channel request")
    }

    if (updateChatChannelResponse == null) {
      logger.warn("ChatChannelController::updateChannel::socket response is null")
      return Result.Failure("Something went wrong!")
    }

    val response = try {
      GetChatChannelResponse.ADAPTER.decode(updateChatChannelResponse)
    } catch (ex: Exception) {
      logger.warn("ChatChannelController::updateChannel::failed to decode GetChatChannelResponse")
      return Result.Failure("Invalid response from sever")
    }

    if (response.chat_channels.isEmpty()) {
      logger.info("ChatChannelController::updateChannel::response missing updated channel")
      return Result.Failure("Invalid response from sever")
    }

    val updatedChannel = response.chat_channels[0]
    val dyteChatChannel = updatedChannel.toDyteChatChannel(chatMessageMapper)

    return Result.Success(dyteChatChannel)
  }

  /**
   * Unlike create and update, a null or undecodable reply counts as success with an empty list, so
   * callers cannot tell it apart from a channel that has no members. Only a thrown socket error
   * gives a Failure.
   */
  override suspend fun getChannelMembers(channelId: String): Result<List<DyteParticipant>, String> {
    logger.info("ChatChannelController.getChannelMembers")

    if (channelId.isBlank()) {
      logger.warn("ChatChannelController::getChannelMembers::channel id is blank")
      return Result.Failure("channel id is blank")
    }

    val getChannelMembersRequest = GetChatChannelRequest(chat_channel_id = channelId)

    val getChannelMembersResponse = try {
      socketService.requestResponse(
        event = ChatChannelSocketEvent.GET_CHANNEL_MEMBERS.id,
        payload = GetChatChannelRequest.ADAPTER.encode(getChannelMembersRequest),
      )
    } catch (ex: Exception) {
      logger.error("ChatChannelController::getChannelMembers::socket request failed ${ex.message}")
      return Result.Failure(ex.message ?: "Failed to request channel members from server")
    }

    if (getChannelMembersResponse == null) {
      logger.warn("ChatChannelController::getChannelMembers::socket response is null")
      return Result.Success(emptyList())
    }

    val response = try {
      GetChatChannelMembersResponse.ADAPTER.decode(getChannelMembersResponse)
    } catch (ex: Exception) {
      logger.warn("ChatChannelController::getChannelMembers::failed to decode GetChatChannelMembersResponse")
      return Result.Success(emptyList())
    }

    // Members are mapped one-for-one into participant models in server order, with no filtering or
    // removal of repeats.
    val channelMembers =
      response.channel_members.map { channelMember -> channelMember.toDyteParticipant() }
    return Result.Success(channelMembers)
  }

  /**
   * Blank channel ids and blank messages are dropped without error. Send failures are only logged,
   * so the caller is never told whether the message went out.
   */
  override suspend fun sendTextMessageToChannel(channelId: String, message: String) {
    logger.debug("ChatChannelController.sendTextMessageToChannel")

    if (channelId.isBlank()) {
      logger.debug("ChatChannelController::sendTextMessageToChannel::channelId is blank")
      return
    }

    if (message.isBlank()) {
      logger.debug("ChatChannelController::sendTextMessageToChannel::message is blank")
      return
    }

    try {
      sendMessageToChannelViaSocketService(
        channelId = channelId,
        messageType = MessageType.TEXT,
        messagePayload = message,
      )
    } catch (ex: Exception) {
      logger.error("ChatChannelController::sendTextMessageToChannel::socket request failed ${ex.message}")
    }
  }

  override suspend fun sendImageMessageToChannel(channelId: String, imageUri: Uri) {
    logger.debug("ChatChannelController.sendImageMessageToChannel")

    if (channelId.isBlank()) {
      logger.debug("ChatChannelController::sendImageMessageToChannel::channelId is blank")
      return
    }

    // A null result means the content behind the URI could not be read; the image is then skipped
    // before any upload.
    val imageFile = platformFileProvider.getPlatformFile(imageUri)
    if (imageFile == null) {
      logger.warn(
        "ChatChannelController::sendImageMessageToChannel::failed to read image content from given URI",
      )
      return
    }

    // Only JPEG and PNG pass. For example, "image/gif" or "image/webp" is logged and dropped
    // before any upload happens.
    if (imageFile.mimeType !in ACCEPTED_IMAGE_TYPES) {
      logger.warn(
        "ChatChannelController::sendImageMessageToChannel::unsupported image type ${imageFile.mimeType}",
      )
      return
    }

    // The upload finishes first, and its returned location, not the file bytes, becomes the
    // message payload sent to the channel.
    val uploadImageResult = chatFileUploader.uploadFile(imageFile)
    when (uploadImageResult) {
      is UploadFileResult.Uploaded -> {
        val imageGetLocation = uploadImageResult.getLocation
        try {
          sendMessageToChannelViaSocketService(
            channelId = channelId,
            messageType = MessageType.IMAGE,
            messagePayload = imageGetLocation,
          )
        } catch (ex: Exception) {
          logger.error("ChatChannelController::sendImageMessageToChannel::socket request failed ${ex.message}")
        }
      }

      is UploadFileResult.UploadFailed ->
        logger.error("ChatChannelController::sendImageMessageToChannel::${uploadImageResult.reason}")
    }
  }

  /**
   * Unlike images, files are not checked for MIME type; any readable file is uploaded.
   */
  override suspend fun sendFileMessageToChannel(channelId: String, fileUri: Uri) {
    logger.debug("ChatChannelController.sendFileMessageToChannel")

    if (channelId.isBlank()) {
      logger.debug("ChatChannelController::sendFileMessageToChannel::channelId is blank")
      return
    }

    val file = platformFileProvider.getPlatformFile(fileUri)
    if (file == null) {
      logger.warn(
        "ChatChannelController::sendFileMessageToChannel::failed to read file content from given URI",
      )
      return
    }

    val uploadFileResult = chatFileUploader.uploadFile(file)
    when (uploadFileResult) {
      is UploadFileResult.Uploaded -> {
        val fileGetLocation = uploadFileResult.getLocation
        try {
          // The payload is a JSON string carrying the uploaded location together with the file's
          // name and size, so receivers can show file details without downloading it.
          val messagePayload =
            SocketServiceFileMessage(link = fileGetLocation, name = file.name, size = file.size)
          val encodedMessagePayload =
            Json.encodeToString(SocketServiceFileMessage.serializer(), messagePayload)
          sendMessageToChannelViaSocketService(
            channelId = channelId,
            messageType = MessageType.FILE,
            messagePayload = encodedMessagePayload,
          )
        } catch (ex: Exception) {
          logger.warn("ChatChannelController::sendFileMessageToChannel::socket request failed ${ex.message}")
        }
      }

      is UploadFileResult.UploadFailed ->
        logger.error("ChatChannelController::sendFileMessageToChannel::${uploadFileResult.reason}")
    }
  }

  /**
   * Uses send, not requestResponse, so there is no reply to check. The sent message reaches this
   * client's channel list only through a later SEND_MESSAGE_TO_ROOM event.
   */
  private suspend fun sendMessageToChannelViaSocketService(
    channelId: String,
    messageType: MessageType,
    messagePayload: String,
  ) {
    val sendChatMessageToChannelRequest =
      SendChatMessageToChannelRequest(
        chat_channel_id = channelId,
        type = messageType.type,
        payload = messagePayload,
      )
    socketService.send(
      event = ChatSocketEvent.SEND_MESSAGE_TO_CHANNEL.id,
      payload =
        SendChatMessageToChannelRequest.ADAPTER.encode(
          sendChatMessageToChannelRequest,
        ),
    )
  }

  /**
   * A null payload ends each branch early with no log. Every branch decodes a response, takes the
   * first channel or the message, updates channels, and then notifies listeners.
   */
  private fun handleChatChannelSocketEvent(socketEvent: Int, payload: ByteArray?) {
    when (socketEvent) {
      ChatChannelSocketEvent.CREATE_CHAT_CHANNEL.id -> {
        val chatChannelsResponse = payload ?: return
        val response =
          try {
            GetChatChannelResponse.ADAPTER.decode(chatChannelsResponse)
          } catch (ex: Exception) {
            logger.warn("ChatChannelController::handle CREATE_CHAT_CHANNEL event::failed to decode GetChatChannelResponse")
            return
          }

        if (response.chat_channels.isEmpty()) {
          logger.info("ChatChannelController::handle CREATE_CHAT_CHANNEL event::response missing created channel")
          return
        }

        // As with the request replies, only the first channel in the event is taken.
        val createdChatChannel = response.chat_channels[0]
        val dyteChatChannel = createdChatChannel.toDyteChatChannel(chatMessageMapper)

        // The new channel is appended as received; listeners then get both the single created
        // channel and the full list.
        channels.add(dyteChatChannel)
        chatChannelEventEmitter.emitEvent { eventListener ->
          eventListener.onChatChannelCreated(dyteChatChannel)
          eventListener.onChatChannelUpdates(channels)
        }
      }

      ChatChannelSocketEvent.UPDATE_CHAT_CHANNEL.id -> {
        val chatChannelsResponse = payload ?: return
        val response =
          try {
            GetChatChannelResponse.ADAPTER.decode(chatChannelsResponse)
          } catch (ex: Exception) {
            logger.warn("ChatChannelController::handle UPDATE_CHAT_CHANNEL event::failed to decode GetChatChannelResponse")
            return
          }

        if (response.chat_channels.isEmpty()) {
          logger.info("ChatChannelController::handle UPDATE_CHAT_CHANNEL event::response missing updated channel")
          return
        }

        val updatedChannel = response.chat_channels[0]
        val dyteChatChannel = updatedChannel.toDyteChatChannel(chatMessageMapper)

        // Channels are matched by id. An update for a channel that is not held locally is ignored,
        // not added.
        val channelIndexToUpdate =
          channels.indexOfFirst { it.id == dyteChatChannel.id }
        if (channelIndexToUpdate == -1) {
          // channel not in the local list
          return
        }

        channels[channelIndexToUpdate] = dyteChatChannel

        chatChannelEventEmitter.emitEvent { eventListener ->
          eventListener.onChatChannelUpdated(dyteChatChannel)
          eventListener.onChatChannelUpdates(channels)
        }
      }

      ChatSocketEvent.SEND_MESSAGE_TO_ROOM.id -> {
        val chatChannelMessagesResponse = payload ?: return
        val response =
          try {
            SendChatMessageToRoomResponse.ADAPTER.decode(chatChannelMessagesResponse)
          } catch (ex: Exception) {
            logger.warn("ChatChannelController::handle SEND_MESSAGE_TO_ROOM event::failed to decode SendChatMessageToRoomResponse")
            return
          }

        // Room messages arrive on the same event; only those carrying a non-blank channel_id are
        // treated as channel messages.
        val socketMessage = response.message ?: return
        val channelId = socketMessage.channel_id
        if (channelId.isNullOrBlank()) {
          // not a channel message
          return
        }

        val dyteChatMessage = chatMessageMapper.toDyteChatMessage(socketMessage)

        val channelIndexToUpdate =
          channels.indexOfFirst { it.id == dyteChatMessage.channelId }
        if (channelIndexToUpdate == -1) {
          // channel not in the local list
          return
        }

        // ChatChannel is copied, not changed in place: the latest message is replaced and the
        // unread count goes up by one, for example from 3 to 4. Nothing in this code resets the
        // count apart from a full reload.
        val channelToUpdate =
          channels[channelIndexToUpdate].copy(
            latestMessage = dyteChatMessage,
            unreadMessageCount = channels[channelIndexToUpdate].unreadMessageCount + 1,
          )

        channels[channelIndexToUpdate] = channelToUpdate

        // Listeners are notified in a fixed order: the message first, then the changed channel,
        // then the full list.
        chatChannelEventEmitter.emitEvent { eventListener ->
          eventListener.onNewChannelMessage(channelToUpdate.id, dyteChatMessage)
          eventListener.onChatChannelUpdated(channelToUpdate)
          eventListener.onChatChannelUpdates(channels)
        }
      }

      else -> logger.info("ChatChannelController::handleChatChannelSocketEvent::invalid event $socketEvent")
    }
  }

  companion object {
    /**
     * The MIME type must match these strings exactly; any other form is treated as unsupported.
     */
    private val ACCEPTED_IMAGE_TYPES = listOf("image/jpeg", "image/png")

    /**
     * Only the exact lowercase "public" maps to PUBLIC; any other value, including "PUBLIC", falls
     * back to PRIVATE.
     */
    private fun String.toVisibility(): ChannelVisibility =
      when (this) {
        "public" -> ChannelVisibility.PUBLIC
        else -> ChannelVisibility.PRIVATE
      }

    /**
     * The reverse of toVisibility, producing the lowercase strings that it recognises.
     */
    private fun ChannelVisibility.toSocketString(): String =
      when (this) {
        ChannelVisibility.PUBLIC -> "public"
        ChannelVisibility.PRIVATE -> "private"
      }

    /**
     * The latest message and unread count come from one optional field. When it is absent,
     * latestMessage is null and the count defaults to 0.
     */
    private fun socket.chat.ChatChannel.toDyteChatChannel(chatMessageMapper: ChatMessageMapper): ChatChannel {
      val latestMessageAndUnreadCount = this.latest_message_and_unread_count
      return ChatChannel(
        id = chat_channel_id,
        displayName = display_name,
        displayPictureUrl = display_picture_url,
        visibility = visibility.toVisibility(),
        isDirectMessage = is_direct_message,
        latestMessage = latestMessageAndUnreadCount?.message?.let {
          chatMessageMapper.toDyteChatMessage(it)
        },
        unreadMessageCount = latestMessageAndUnreadCount?.unread_count ?: 0,
        memberIds = target_user_ids,
      )
    }

    /**
     * Copies the member's id, name, picture and custom participant id into the participant model.
     */
    private fun ChannelMember.toDyteParticipant(): DyteParticipant {
      return DyteParticipant(
        userId = id,
        name = name,
        picture = picture,
        customParticipantId = custom_participant_id,
      )
    }
  }
}
