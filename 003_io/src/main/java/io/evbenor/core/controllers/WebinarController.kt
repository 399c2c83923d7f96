/*
 * Manages the webinar stage for the local participant and lets a host handle other peers' requests
 * to present. Outbound actions become socket messages sent through
 * socketController.sendMessageSync, while server events arrive through the on* methods. Those
 * events update two pieces of state: the presenting flag and the list of pending requests. A
 * request enters the list through onRequestToPresentPeerAdded and leaves only when
 * onPeerAddedToStage or onPeerRejectedToStage reports that peer's id. The accept and reject
 * methods never edit the list themselves.
 */
package io.evbenor.core.controllers

import io.evbenor.core.models.DyteMeetingParticipant
import io.evbenor.core.socket.events.OutboundMeetingEventType
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject

class WebinarController(controllerContainer: IControllerContainer) :
    BaseController(controllerContainer), IWebinarController {
    private var presenting: Boolean = false
    /**
     * Pending requests from peers, whose ids feed acceptAllRequest and rejectAllRequest.
     */
    private var requestsToPresent = ArrayList<RequestToPresentParticipant>()

    override fun init() {
    }

    override fun joinStage() {
        controllerContainer.socketController.sendMessageSync(
            OutboundMeetingEventType.REQUEST_TO_JOIN_STAGE,
            JsonPrimitive("REQUEST_TO_PRESENT")
        )
    }

    override fun leaveStage() {
        controllerContainer.socketController.sendMessageSync(
            OutboundMeetingEventType.STOP_PRESENTING,
            null
        )
    }

    /**
     * Only the "REQUEST_TO_PRESENT" type raises an event; any other type is silently ignored.
     */
    override fun onRequestedToPresent(requestType: String) {
        if (requestType == "REQUEST_TO_PRESENT") {
            controllerContainer.eventController.triggerEvent(
                DyteEventType.OnWebinarPresentRequest,
            )
        }
    }

    override fun acceptRequestToPresent() {
        // The whole sequence is queued on the IO thread, so callers cannot rely on presenting
        // being true as soon as this returns.
        controllerContainer.platformUtilsProvider.platformUtils.runOnIoThread {
            presenting = true
            controllerContainer.socketController.sendMessageSync(
                OutboundMeetingEventType.START_PRESENTING,
                null
            )
            val selfTracks = controllerContainer.platformUtilsProvider.mediaSoupUtils.selfTrack
            val selfParticipant = controllerContainer.selfController.self
            // The second element of the selfTrack pair becomes the video track before the stream
            // is reported connected, so the participant controller sees that track. Audio and
            // video are then disabled, so the participant joins the stage muted.
            selfParticipant.set_videoTrack(selfTracks.second)
            controllerContainer.participantController
                .onParticipantStreamConnected(selfParticipant as DyteMeetingParticipant)
            selfParticipant.disableVideo()
            selfParticipant.disableAudio()
        }
    }

    override fun rejectRequestToPresent() {
        presenting = false
        controllerContainer.socketController.sendMessageSync(
            OutboundMeetingEventType.STOP_PRESENTING,
            null
        )
    }

    override fun onPeerAddedToStage(peerId: String) {
        controllerContainer.platformUtilsProvider.platformUtils.runOnIoThread {
            requestsToPresent.removeAll {
                it.id == peerId
            }
            // The producer transport connects only when the local participant itself is added,
            // which is what lets it send media.
            if (peerId == controllerContainer.selfController.self.id) {
                controllerContainer.roomNodeController.connectProducerTransport()
            }
        }
    }

    override fun onPeerRejectedToStage(peerId: String) {
        requestsToPresent.removeAll {
            it.id == peerId
        }
    }

    override fun isPresenting(): Boolean {
        return presenting
    }

    override fun onStoppedPresenting() {
        presenting = false
        controllerContainer.eventController.triggerEvent(
            DyteEventType.OnWebinarStoppedPresenting
        )
    }

    override fun onRequestToPresentPeerAdded(requestToPresentParticipant: RequestToPresentParticipant) {
        requestsToPresent.add(requestToPresentParticipant)
    }

    /**
     * A single accepted id is still wrapped in a one-element array, the same shape
     * acceptAllRequest uses.
     */
    override fun acceptRequest(id: String) {
        val arrayIds = buildJsonArray {
            addJsonObject {
                put("id", JsonPrimitive(id))
            }
        }

        controllerContainer.socketController.sendMessageSync(
            OutboundMeetingEventType.ACCEPT_PRESENTING_REQUEST,
            arrayIds
        )
    }

    override fun acceptAllRequest() {
        // Pending ids a and b give [{"id":"a"},{"id":"b"}]. An empty list still sends an empty
        // array.
        val arrayIds = buildJsonArray {
            requestsToPresent.forEach {
                addJsonObject {
                    put("id", JsonPrimitive(it.id))
                }
            }
        }

        controllerContainer.socketController.sendMessageSync(
            OutboundMeetingEventType.ACCEPT_PRESENTING_REQUEST,
            arrayIds
        )
    }

    override fun rejectRequest(id: String) {
        // Rejection sends a bare object rather than an array.
        val idToReject = buildJsonObject {
            put("id", JsonPrimitive(id))
        }

        controllerContainer.socketController.sendMessageSync(
            OutboundMeetingEventType.REJECT_PRESENTING_REQUEST,
            idToReject
        )
    }

    override fun rejectAllRequest() {
        // This sends one REJECT message per pending request, so an empty list sends nothing.
        requestsToPresent.forEach {
            val idToReject = buildJsonObject {
                put("id", JsonPrimitive(it.id))
            }

            controllerContainer.socketController.sendMessageSync(
                OutboundMeetingEventType.REJECT_PRESENTING_REQUEST,
                idToReject
            )
        }
    }
}
