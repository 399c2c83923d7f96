/*
 * Manages the local participant: it builds the participant model, turns the local microphone and
 * camera on and off, and exposes audio device selection. Request methods such as enableAudio or
 * disableVideo act on the media layer and send a blocking socket message. The on* callbacks update
 * the model's flags and fire self-update events. The init method must run first, because every
 * other member that touches the participant model depends on it. The video producer id links the
 * calls: enableVideo stores it and disableVideo needs it.
 */
package io.evbenor.core.controllers

import io.evbenor.core.models.DyteAudioDevice
import io.evbenor.core.models.DyteSelfParticipant
import io.evbenor.core.models.ParticipantFlags
import io.evbenor.core.network.BaseApiService
import io.evbenor.core.network.models.UserData
import io.evbenor.core.socket.events.OutboundMeetingEventType
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketProducerConnectModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

internal class SelfController(
    private val userData: UserData,
    private val controllerOptions: ControllerOptions,
    controllerContainer: IControllerContainer,
) : BaseController(controllerContainer), ISelfController {

    /**
     * Reading this before init runs throws UninitializedPropertyAccessException.
     */
    private lateinit var selfParticipant: DyteSelfParticipant

    override fun init() {
        // The user id is required, so a null id makes requireNotNull throw
        // IllegalArgumentException. The recording flag comes from the preset, while video
        // production starts false. The initial audio and video flags copy the meeting info's
        // requested values.
        selfParticipant = DyteSelfParticipant(
            peerId = controllerContainer.metaController.peerId,
            id = requireNotNull(userData.id),
            name = controllerOptions.dyteMeetingInfo.displayName,
            picture = userData.picture,
            false,
            customParticipantId = userData.clientSpecificId,
            flags = ParticipantFlags(
                canStartRecording = controllerContainer.presetController.canRecord(),
                canProduceVideo = false,
            ),
            audioEnabled = controllerOptions.dyteMeetingInfo.enableAudio,
            videoEnabled = controllerOptions.dyteMeetingInfo.enableVideo,
            controllerContainer = controllerContainer,
        )
    }

    override fun getSelf(): DyteSelfParticipant {
        return selfParticipant
    }

    override fun disableAudio() {
        controllerContainer.platformUtilsProvider.mediaSoupUtils.muteSelfAudio()
        // runBlocking holds the calling thread until the send returns. The local track is muted
        // first, so it stays muted even if the send throws; that exception reaches the caller.
        runBlocking(Dispatchers.Default) {
            controllerContainer.socketController.sendMessageSync(
                OutboundMeetingEventType.MUTE_SELF_AUDIO,
                null,
            )
        }
    }

    override fun onAudioDisabled() {
        // In this class the audio flag changes only in these callbacks, not in disableAudio or
        // enableAudio.
        selfParticipant.audioEnabled = false
        controllerContainer.eventController.triggerEvent(DyteEventType.OnSelfAudioUpdate)
    }

    override fun enableAudio() {
        // The permission is checked before anything is unmuted, so a refused call leaves media and
        // server state untouched.
        if (!controllerContainer.presetController.canPublishAudio()) {
            throw UnsupportedOperationException("not allowed to publish audio ")
        }
        controllerContainer.platformUtilsProvider.mediaSoupUtils.unmuteSelfAudio()
        runBlocking(Dispatchers.Default) {
            controllerContainer.socketController.sendMessageSync(
                OutboundMeetingEventType.UN_MUTE_SELF_AUDIO,
                null,
            )
        }
    }

    override fun onAudioEnabled() {
        selfParticipant.audioEnabled = true
        controllerContainer.eventController.triggerEvent(DyteEventType.OnSelfAudioUpdate)
    }

    override fun disableVideo() {
        val videoProducerId =
            controllerContainer.platformUtilsProvider.mediaSoupUtils.videoProducerId
        // With no stored producer id, nothing happens: no message is sent and no local mute takes
        // place.
        if (videoProducerId != null) {
            val jsonobj = buildJsonObject {
                put("producerId", videoProducerId)
            }
            // The server message goes out before the local mute. If the send throws, muteSelfVideo
            // is skipped and the exception propagates.
            runBlocking(Dispatchers.Default) {
                controllerContainer.socketController.sendMessageSync(
                    OutboundMeetingEventType.MUTE_VIDEO,
                    jsonobj,
                )
            }
            controllerContainer.platformUtilsProvider.mediaSoupUtils.muteSelfVideo()
        }
    }

    override fun onVideoDisabled() {
        selfParticipant.videoEnabled = false
        controllerContainer.eventController.triggerEvent(DyteEventType.OnSelfVideoUpdate)
    }

    override fun onVideoEnabled(videoProducerId: String) {
        selfParticipant.videoEnabled = true
        controllerContainer.eventController.triggerEvent(DyteEventType.OnSelfVideoUpdate)
    }

    override fun enableVideo() {
        if (!controllerContainer.presetController.canPublishVideo()) {
            throw UnsupportedOperationException("not allowed to publish video ")
        }
        // Every step sits inside the try. A null rtpParameters or appData, a JSON parse error, an
        // unexpected payload type or a null id is printed and swallowed. The caller gets no
        // exception, and videoEnabled keeps its prior value.
        runBlocking(Dispatchers.Default) {
            try {
                // Produce the local video track on the server and remember the returned producer id
                val produceData =
                    controllerContainer.platformUtilsProvider.mediaSoupUtils.getProduceData()
                val jsonObj = buildJsonObject {
                    put("transportId", produceData.transportId)
                    // rtpParameters and appData arrive as strings. Parsing them nests them as JSON
                    // objects rather than quoted strings.
                    put(
                        "rtpParameters",
                        BaseApiService.json.parseToJsonElement(produceData.rtpParameters!!)
                    )
                    put("kind", produceData.kind)
                    put(
                        "appData",
                        BaseApiService.json.parseToJsonElement(produceData.appData!!)
                    )
                }
                val produceResponse = controllerContainer.socketController.sendMessageSync(
                    OutboundMeetingEventType.PRODUCE,
                    jsonObj
                )
                val parsedResponse =
                    controllerContainer.socketMessageResponseParser.parseResponse(produceResponse)
                val connectResponse = parsedResponse.payload as WebSocketProducerConnectModel
                // The stored id is what disableVideo later reads to build its MUTE_VIDEO payload.
                controllerContainer.platformUtilsProvider.mediaSoupUtils.videoProducerId =
                    requireNotNull(connectResponse.id)
                // Local video is unmuted only after the server has accepted the producer and its
                // id is saved.
                controllerContainer.platformUtilsProvider.mediaSoupUtils.unmuteSelfVideo()
                selfParticipant.videoEnabled = true
                // This path sets the flag and fires the event itself instead of waiting for
                // onVideoEnabled.
                controllerContainer.eventController.triggerEvent(DyteEventType.OnSelfVideoUpdate)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun switchCamera() {
        controllerContainer.platformUtilsProvider.mediaSoupUtils.switchCamera()
    }

    override fun setDevice(dyteAndroidDevice: DyteAudioDevice) {
        controllerContainer.platformUtilsProvider.mediaUtils.setDevice(dyteAndroidDevice)
    }

    override fun getAudioDevices(): MutableList<DyteAudioDevice> {
        return controllerContainer.platformUtilsProvider.mediaUtils.getAudioDevices()
    }

    override fun getSelectedDevice(): DyteAudioDevice {
        return controllerContainer.platformUtilsProvider.mediaUtils.getSelectedDevice()
    }

    /**
     * Only fires the event. Listeners read the current list through getAudioDevices.
     */
    override fun onAudioDevicesChanged() {
        controllerContainer.eventController.triggerEvent(DyteEventType.OnAudioDevicesChanged)
    }

}
