// Part of the stand-in meeting backend: one meeting's state, kept in memory.
package standin

import io.evbenor.core.socket.socketservice.SocketServiceUtils.RoomEvent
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
) {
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
) {
    @Volatile var joined = false
    @Volatile var audioMuted = true
    @Volatile var videoEnabled = false
    val producers = ConcurrentHashMap<String, String>() // producer id -> kind
}

class Room(val name: String) {
    val title = "Room $name"
    val startedAt: String = Instant.now().toString()
    val peers = ConcurrentHashMap<String, Peer>()
    val plugins = CopyOnWriteArrayList<Pair<String, String>>() // active plugin id -> enabled by
    val socketPeers = CopyOnWriteArrayList<SocketServicePeer>()
    val socketChat = CopyOnWriteArrayList<socket.chat.ChatMessage>() // the socket service's chat
    @Volatile var liveStreamUrl: String? = null // playback URL while the livestream is on
    val stageRequests = CopyOnWriteArrayList<socket.livestreaming.StageRequest>()
    val stagePeers = java.util.concurrent.CopyOnWriteArraySet<String>() // user ids granted the stage

    /** The recording started or stopped: the recording REST calls this; socket-service peers hear of it. */
    fun onRecordingChanged(recording: Boolean) {
        val event = if (recording) RoomEvent.RECORDING_STARTED else RoomEvent.RECORDING_STOPPED
        socketPeers.forEach { it.push(event.id, socket.recording.RecordingEvent().encode()) }
    }

    fun joined() = peers.values.filter { it.joined }

    /** Sends a push to every joined peer but [except]. */
    fun broadcast(type: String, payload: kotlinx.serialization.json.JsonElement, except: Peer? = null) {
        joined().filter { it !== except }.forEach { RoomNode.push(it, type, payload) }
    }
}
