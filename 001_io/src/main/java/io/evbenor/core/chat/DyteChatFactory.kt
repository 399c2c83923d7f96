/*
 * Builds a DyteChat from session identity, permissions and socket services, and one server string
 * decides which transport handles messages. A single call makes one single-threaded coroutine
 * scope, one file uploader and one rate limiter. The same instances go to the message controller,
 * to the optional channel controller and to DyteChat, so the coroutines all of them launch on that
 * scope run on one thread. The channel controller exists only for chat-type meetings where channel
 * permissions and an event emitter are both present.
 */
package io.evbenor.core.chat

import io.evbenor.core.chat.channel.ChatChannelController
import io.evbenor.core.chat.channel.DefaultChatChannelController
import io.evbenor.core.chat.roomnode.ChatRoomNodeController
import io.evbenor.core.chat.socketservice.ChatSocketServiceController
import io.evbenor.core.events.EventEmitter
import io.evbenor.core.feat.DyteChat
import io.evbenor.core.listeners.DyteChatChannelEventsListener
import io.evbenor.core.models.DyteMeetingType
import io.evbenor.core.models.DyteSelfParticipant
import io.evbenor.core.network.PresignedUrlApiService
import io.evbenor.core.network.info.ChatChannelPermissions
import io.evbenor.core.network.info.ChatMessagePermissions
import io.evbenor.core.network.info.PrivateChatPermissions
import io.evbenor.core.observability.DyteLogger
import io.evbenor.core.platform.IDytePlatformUtilsProvider
import io.evbenor.core.socket.ISocketMessageResponseParser
import io.evbenor.core.socket.RoomNodeSocketService
import io.evbenor.core.socket.socketservice.ISockratesSocketService
import io.evbenor.core.socket.socketservice.SockratesSocketService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.newSingleThreadContext

class DyteChatFactory(
    private val selfPeerId: String,
    private val selfUserId: String,
    private val selfDisplayName: String,
    private val selfParticipant: DyteSelfParticipant,
    private val privateChatPermissions: PrivateChatPermissions,
    private val chatChannelPermissions: ChatChannelPermissions?,
    private val chatMessagePermissions: ChatMessagePermissions?,
    private val roomNodeSocket: RoomNodeSocketService,
    private val sockratesSocketService: SockratesSocketService,
    private val apiBaseUrl: String,
    private val platformUtilsProvider: IDytePlatformUtilsProvider,
    private val socketIoMessageResponseParser: ISocketMessageResponseParser,
    private val meetingType: DyteMeetingType,
    private val roomUUID: String,
    private val chatChannelEventEmitter: EventEmitter<DyteChatChannelEventsListener>?,
) {

    fun create(chatSocketServer: String): DyteChat {
        // newSingleThreadContext starts a new dedicated thread on every call, so calling create
        // twice gives two independent chat threads.
        val scope = CoroutineScope(newSingleThreadContext("DyteChat"))
        // The uploader is bound to the factory's roomUUID at construction, and the same instance
        // serves both direct messages and channel messages.
        val chatFileUploader =
            DefaultChatFileUploader(
                roomUUID = roomUUID,
                presignedUrlApiService = PresignedUrlApiService(apiBaseUrl),
            )
        // Only the message controller receives the limiter; the channel controller is built
        // without one.
        val messageRateLimiter = MessageRateLimiter()

        val chatController: BaseChatController =
            if (chatSocketServer == "socket-service") {
                DyteLogger.info("DyteChat::create::using socket-service-chat")
                ChatSocketServiceController(
                    platformUtilsProvider = platformUtilsProvider,
                    selfParticipant = selfParticipant,
                    canSendText = privateChatPermissions.canSendText,
                    canSendImages = privateChatPermissions.canSendFiles,
                    sockratesSocketService = sockratesSocketService,
                    fileUploader = chatFileUploader,
                    messageRateLimiter = messageRateLimiter,
                    scope = scope,
                )
            } else {
                DyteLogger.info("DyteChat::create::using room-node-chat")
                // Unlike the socket-service branch, this controller also needs the peer id, the
                // display name and the socket.io response parser.
                ChatRoomNodeController(
                    platformUtilsProvider = platformUtilsProvider,
                    selfPermissions = selfParticipant,
                    canSendPrivateChatText = privateChatPermissions.canSendText,
                    canSendPrivateChatFile = privateChatPermissions.canSendFiles,
                    peerID = selfPeerId,
                    displayName = selfDisplayName,
                    roomNodeSocket = roomNodeSocket,
                    socketIoMessageResponseParser = socketIoMessageResponseParser,
                    chatFileUploader = chatFileUploader,
                    messageRateLimiter = messageRateLimiter,
                    scope = scope,
                )
            }

        val chatChannelController: ChatChannelController? =
            if (meetingType == DyteMeetingType.CHAT && chatChannelPermissions != null && chatChannelEventEmitter != null) {
                DefaultChatChannelController(
                    selfUserId = selfUserId,
                    chatChannelPermissions = chatChannelPermissions,
                    chatFileUploader = chatFileUploader,
                    platformFileProvider = platformUtilsProvider.platformUtils,
                    socketService = sockratesSocketService as ISockratesSocketService,
                    chatMessageMapper = ChatMessageMapper(platformUtilsProvider.platformUtils),
                    chatChannelEventEmitter = chatChannelEventEmitter,
                    scope = scope,
                )
            } else {
                null
            }

        // DyteChat also receives the scope, alongside both controllers.
        return DyteChat(
            chatController = chatController,
            chatChannelController = chatChannelController,
            scope = scope,
        )
    }
}
