// Part of the stand-in meeting backend: one meeting's state, kept in memory.
package standin

import io.evbenor.core.socket.socketservice.SocketServiceUtils.RoomEvent
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import java.time.Instant
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** What a preset lets its holder do, and the meeting type it gives. */
data class Preset(
    val name: String,
    val viewType: String = "GROUP_CALL",
    val canPublishAudio: Boolean = true,
    val canPublishVideo: Boolean = true,
    val isHost: Boolean = false,
    val waitingRoom: Boolean = false,
    val pageSize: Int = 6,
    val chatSend: Boolean = true, // public chat: canSend, text, files
    val chatText: Boolean = true,
    val chatFiles: Boolean = true,
    val requestProduce: Boolean = false, // media not allowed may be asked for (CAN_REQUEST)
    val canCreatePoll: Boolean = true,
    val canStartPlugins: Boolean = true,
) {
    fun canProduce(allowed: Boolean) = if (allowed) "ALLOWED" else if (requestProduce) "CAN_REQUEST" else "NOT_ALLOWED"

    companion object {
        val HOST = Preset("host", isHost = true)
        val PARTICIPANT = Preset("participant")
    }
}

class Peer(
    val id: String,
    val userId: String,
    val name: String,
    val preset: Preset,
    val link: SioClient?,
    val recorder: Boolean = false,
) {
    @Volatile var joined = false
    @Volatile var audioMuted = true
    @Volatile var videoEnabled = false
    @Volatile var waitlisted = false
    @Volatile var admitted = false
    @Volatile var joinedSeq = 0L
    val producers = ConcurrentHashMap<String, Producer>()
}

/** A peer's producer and the consumers of it (consumer id -> consuming peer). */
class Producer(val id: String, val peer: Peer, val kind: String, val rtpParameters: JsonElement?, val appData: JsonElement?) {
    @Volatile var paused = false
    val consumers = ConcurrentHashMap<String, Peer>()
    val camera get() = kind == "video" && (appData as? JsonObject)?.get("screenShare")?.toString() != "true"
}

/** A poll; votes are voter user id -> (option index, voter name). */
class Poll(val id: String, val question: String, val options: List<String>, val anonymous: Boolean,
           val hideVotes: Boolean, val createdBy: String) {
    val votes = java.util.LinkedHashMap<String, Pair<Int, String>>()
}

class Room(val name: String) {
    val title = "Room $name"
    val startedAt: String = Instant.now().toString()
    val peers = ConcurrentHashMap<String, Peer>()
    val plugins = CopyOnWriteArrayList<Pair<String, String>>() // active plugin id -> enabled by (peer id)
    val pluginData = ConcurrentHashMap<String, JsonElement>()
    val socketPeers = CopyOnWriteArrayList<SocketServicePeer>()
    @Volatile var pinned: String? = null
    val polls = java.util.LinkedHashMap<String, Poll>()
    val stageRequests = java.util.LinkedHashMap<String, String>() // peer id -> request type
    val presenters = java.util.LinkedHashSet<String>()
    @Volatile var recording: Pair<String, Peer>? = null // recording id, recorder peer
    val chat = CopyOnWriteArrayList<JsonObject>() // the room-node's chat
    val socketChat = CopyOnWriteArrayList<socket.chat.ChatMessage>() // the socket service's chat
    @Volatile var liveStreamUrl: String? = null // playback URL while the livestream is on
    val liveStageRequests = CopyOnWriteArrayList<socket.livestreaming.StageRequest>()
    val stagePeers = java.util.concurrent.CopyOnWriteArraySet<String>() // user ids granted the stage

    /** The recording started or stopped: the recording REST calls this; socket-service peers hear of it. */
    fun onRecordingChanged(recording: Boolean) {
        val event = if (recording) RoomEvent.RECORDING_STARTED else RoomEvent.RECORDING_STOPPED
        pushSocket(event.id, socket.recording.RecordingEvent().encode())
    }

    /** Sends a socket-service push to every socket-service peer but [except]. */
    fun pushSocket(event: Int, payload: ByteArray, except: SocketServicePeer? = null) =
        socketPeers.filter { it !== except }.forEach { it.push(event, payload) }

    fun joined() = peers.values.filter { it.joined }.sortedBy { it.joinedSeq }
    fun hosts() = joined().filter { it.preset.isHost }

    /** Sends a push to every joined peer but [except]. */
    fun broadcast(type: String, payload: JsonElement, except: Peer? = null) {
        joined().filter { it !== except }.forEach { RoomNode.push(it, type, payload) }
    }
}
