/*
 * Relays events raised by a HiveTransport to the media server over the socket, and feeds the
 * server's replies back to that transport. Each call switches on the event name. The produce,
 * consume, consumePeer and connect branches build a protobuf request, send it with
 * requestResponse, decode the reply and emit a matching "return…" event on
 * transport.externalObserver; negotiate gets its answer from hive.negotiate instead. The consuming
 * flag fixes the direction served: produce is refused on a consuming transport, connect picks the
 * subscriber or publisher target, and close clears either the receive or the send transport on
 * DyteHive. Datachannel messages carry offers and consumer mute toggles that arrive from the
 * server side.
 */
package io.evbenor.core.media

import io.evbenor.callstats.media.ConsumerFacade
import io.evbenor.callstats.media.ProducerFacade
import io.evbenor.core.socket.socketservice.SocketServiceUtils
import io.evbenor.media.hive.DCMessage
import io.evbenor.media.hive.HiveConnectionState
import io.evbenor.media.hive.HiveConsumerStateObject
import io.evbenor.media.hive.HiveEmitData
import io.evbenor.media.hive.HiveTransport
import io.evbenor.media.utils.sdp.SDPUtils
import io.evbenor.webrtc.DataChannel
import io.evbenor.webrtc.IceCandidate
import io.evbenor.webrtc.MediaStreamTrackKind
import io.evbenor.webrtc.SessionDescription
import io.evbenor.webrtc.SessionDescriptionType
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import media.CreateTransportRequest
import media.CreateTransportResponse
import media.ProducerKind
import media.Target
import media.edge.ConsumePeerRequest
import media.edge.ConsumePeerResponse
import media.edge.ProducerCreateRequest
import media.edge.ProducerCreateResponse

/**
 * The DyteHive holds the socket, logger, producers, consumers and transport slots that every
 * branch reads or changes; consuming tells whether the transport is the receiving one.
 */
internal class DyteHiveHandleTransportLambda(
    private val hive: DyteHive,
    private val consuming: Boolean,
    private val transport: HiveTransport,
) {
    /**
     * Event names not matched below fall through the when and do nothing; several branches return
     * early, which only ends this call.
     */
    suspend operator fun invoke(event: HiveEmitData) {
        when (event.eventName) {
            "produce" -> {
                hive.logger.traceLog("HiveDebug: Produce event received")
                // Producing is only handled on a non-consuming transport, so a produce event on a
                // receive transport is logged and dropped.
                if (consuming) {
                    hive.logger.traceLog("HiveUtils: Not a producing transport")
                    return
                }
                hive.logger.traceLog("HiveDebug: Producing transport verified")
                // These casts expect the emitter to have put exactly these keys and types in the
                // map; a missing non-null key or a wrong type throws here, before the try below.
                val data = event.data as Map<*, *>
                val offer = data["offer"] as SessionDescription
                val kind = data["kind"] as MediaStreamTrackKind
                val paused = data["paused"] as Boolean
                val appData = data["appData"] as Map<*, *>?
                val parsedSdp = SDPUtils.parse(offer.sdp)
                // The msid comes from the last m-section of the requested kind. For example, an
                // offer with audio, video, video sections and kind Video uses the third section;
                // last throws if no section of that kind exists.
                val msid = parsedSdp.media.last {
                    it.type == (if (kind == MediaStreamTrackKind.Video) "video" else "audio")
                }.msid
                // screen_share is false when appData is null, lacks "screenShare", or holds a
                // non-Boolean there.
                val req = ProducerCreateRequest(
                    kind = kind.toString().lowercase(),
                    paused = paused,
                    screen_share = appData?.get("screenShare") as? Boolean ?: false,
                    description = media.SessionDescription(
                        target = Target.PUBLISHER,
                        type = offer.type.toString().lowercase(),
                        sdp = offer.sdp
                    ),
                    msid = msid!!,
                )
                hive.logger.traceLog("HiveDebug: produce req created")
                // Only throwables of type Error are caught and logged here; when one is caught, no
                // returnProduce event is emitted.
                try {
                    val response = hive._socket.requestResponse(
                        SocketServiceUtils.MediaEvent.PRODUCE.id,
                        ProducerCreateRequest.ADAPTER.encode(req)
                    )
                    hive.logger.traceLog("HiveDebug: Received response for producer create")
                    val responseData = ProducerCreateResponse.ADAPTER.decode(response!!)
                    hive.logger.traceLog("HiveUtils: Producer Create Request: $kind ProducerId = ${responseData.producer_id}")
                    hive.logger.traceLog("HiveUtils: Producer Create Request: $kind SDP = ${responseData.description!!.sdp}")
                    // The answer type string is mapped through stringToSessionDescriptionType, and
                    // the not-null assertion makes an unmapped type throw instead of emitting an
                    // answer.
                    val answer = io.evbenor.webrtc.SessionDescription(
                        hive.stringToSessionDescriptionType(responseData.description!!.type)!!,
                        responseData.description.sdp
                    )
                    // returnProduce hands the transport both the SDP answer and the server's
                    // producer id in one map.
                    transport.externalObserver.emit(
                        HiveEmitData(
                            "returnProduce",
                            mapOf("answer" to answer, "producerId" to responseData.producer_id)
                        )
                    )
                } catch (error: Error) {
                    hive.logger.traceLog("HiveUtils: Create Producer Error: $error")
                }
            }
            "consume" -> {
                hive.logger.traceLog("HiveDebug: on consume event")
                val data = event.data as Map<*, *>
                val producerId = data["producerId"] as String
                val producingPeerId = data["producingPeerId"] as String
                // Giving both peer and producer ids asks for one producer, and the reply map is
                // then read at that producerId key.
                val req = ConsumePeerRequest(producing_peer_id = producingPeerId, producer_id = producerId)
                hive.logger.traceLog("HiveDebug: request created")
                try {
                    val response = hive._socket.requestResponse(
                        SocketServiceUtils.MediaEvent.CONSUME.id,
                        ConsumePeerRequest.ADAPTER.encode(req)
                    )
                    // consumer_ids_map is keyed by producer id; if the server left this producer
                    // out, consumerState is null and the later non-null assertions throw.
                    val consumerState = ConsumePeerResponse.ADAPTER.decode(response!!).consumer_ids_map!!.map[producerId]
                    hive.logger.traceLog("HiveDebug: $consumerState")
                    hive.logger.traceLog(
                        "HiveDebug: ${consumerState?.consumer_id} ${consumerState?.producer_state?.screen_share}" +
                                "${consumerState?.producer_track?.track_id}${consumerState?.producer_track?.stream_id}" +
                                "${consumerState?.producer_state?.kind}${consumerState?.producer_state?.pause}"
                    )
                    // media_kind is Video only for ProducerKind.VIDEO; every other kind maps to
                    // Audio.
                    transport.externalObserver.emit(
                        HiveEmitData(
                            "returnConsume",
                            HiveConsumerStateObject(
                                consumer_id = consumerState!!.consumer_id,
                                screen_Share = consumerState.producer_state!!.screen_share,
                                track_id = consumerState.producer_track!!.track_id,
                                stream_id = consumerState.producer_track.stream_id,
                                media_kind = if (consumerState.producer_state.kind == ProducerKind.VIDEO) MediaStreamTrackKind.Video else MediaStreamTrackKind.Audio,
                                paused = consumerState.producer_state.pause,
                            )
                        )
                    )
                } catch (error_: Error) {
                    hive.logger.traceLog(
                        "HiveUtils: Error during consuming on server"
                    )
                }
            }
            "consumePeer" -> {
                // Here the payload is just the peer id, and the request carries no producer_id, so
                // the reply can describe several producers of that peer.
                val producingPeerId = event.data as String
                val req = ConsumePeerRequest(producing_peer_id = producingPeerId)
                try {
                    val response = hive._socket.requestResponse(
                        SocketServiceUtils.MediaEvent.CONSUME.id,
                        ConsumePeerRequest.ADAPTER.encode(req)
                    )
                    val responseData =
                        ConsumePeerResponse.ADAPTER.decode(response!!).consumer_ids_map!!
                    // Each map entry is converted under its original key; a reply naming two
                    // producer ids gives a two-entry map for returnConsumePeer.
                    val consumersMap = responseData.map.map {
                        it.key to HiveConsumerStateObject(
                            consumer_id = it.value.consumer_id,
                            track_id = it.value.producer_track!!.track_id,
                            stream_id = it.value.producer_track!!.stream_id,
                            media_kind = if (it.value.producer_state!!.kind === ProducerKind.VIDEO) MediaStreamTrackKind.Video else MediaStreamTrackKind.Audio,
                            screen_Share = it.value.producer_state!!.screen_share,
                            paused = it.value.producer_state!!.pause,
                        )
                    }.toMap()
                    transport.externalObserver.emit(HiveEmitData("returnConsumePeer", consumersMap))
                } catch (error_: Error) {
                    hive.logger.traceLog("HiveUtils: consumePeer error: $error_")
                }
            }
            "close" -> {
                hive.logger.traceLog("HiveUtils: ${transport.direction} with id = ${transport.id} closed")
                // On a receive transport each current consumer is registered with call stats as
                // closed by the transport, then _recvTransport is cleared; the return keeps the
                // producers untouched.
                if (consuming) {
                    hive._consumers.values.forEach {
                        hive.callStatsClient.registerConsumerListenerOnTransportClose(
                            ConsumerFacade(true, hiveConsumer = it)
                        )
                    }
                    hive._recvTransport = null
                    return
                }
                // On a send transport the same is done for every producer, and _sendTransport is
                // cleared.
                hive._producers.values.forEach {
                    hive.callStatsClient.registerProducerListenerOnTransportClose(
                        ProducerFacade(true, hiveProducer = it)
                    )
                }
                hive._sendTransport = null
            }
            "connect" -> {
                hive.logger.traceLog("HiveDebug: Received connect event")
                val offer = event.data as SessionDescription
                hive.logger.traceLog("HiveDebug: Offer = ${offer.sdp}")

                // The subscribe flag and the description target both follow consuming, so one
                // handler serves both directions.
                val req = CreateTransportRequest(
                    subscribe = consuming,
                    description = media.SessionDescription(
                        target = if (consuming) Target.SUBSCRIBER else Target.PUBLISHER,
                        type = offer.type.toString().lowercase(),
                        sdp = offer.sdp
                    )
                )
                try {
                    val response = hive._socket.requestResponse(
                        SocketServiceUtils.MediaEvent.CREATE_WEBRTC_TRANSPORT.id,
                        CreateTransportRequest.ADAPTER.encode(req)
                    )
                    hive.logger.traceLog("HiveDebug: Recived response for create transport $response")
                    val responseDecoded = CreateTransportResponse.ADAPTER.decode(response!!)
                    hive.logger.traceLog("HiveDebug: decoded response for create transport $responseDecoded")
                    // serverId is stored before returnConnect is emitted, so code reacting to that
                    // event can already read it.
                    transport.serverId = responseDecoded.transport_id
                    hive.logger.traceLog("HiveDebug: Server ID for ${transport.direction} = ${responseDecoded.transport_id}")
                    val answer = io.evbenor.webrtc.SessionDescription(
                        hive.stringToSessionDescriptionType(responseDecoded.description!!.type)!!,
                        responseDecoded.description.sdp
                    )
                    transport.externalObserver.emit(HiveEmitData("returnConnect", answer))
                } catch (error: Error) {
                    hive.logger.traceLog("HiveUtils: ${transport.direction} connection error")
                }
            }
            "icecandidate" -> {
                // Local ICE candidates are only logged in this branch; nothing is sent to the
                // server.
                val candidate = event.data as IceCandidate
                hive.logger.traceLog("HiveUtils: Sending IceCandidate: ${candidate.candidate}")
            }
            "connectionstatechange" -> {
                val state = event.data as HiveConnectionState
                // Only Failed and Disconnected are logged, and only while the transport is still
                // open; every other state is ignored.
                when (state) {
                    HiveConnectionState.Failed -> {
                        if (transport.closed) return
                        hive.logger.traceLog("HiveUtils: ${transport.direction} transport failed")
                    }
                    HiveConnectionState.Disconnected -> {
                        if (transport.closed) return
                        hive.logger.traceLog("HiveUtils: ${transport.direction} transport disconencted")
                    }
                    else -> {}
                }
            }
            "negotiate" -> {
                // This branch has no try, so anything hive.negotiate throws reaches the caller of
                // invoke.
                val offer = event.data as SessionDescription
                val answer = hive.negotiate(transport, offer)
                transport.externalObserver.emit(HiveEmitData("returnNegotiate", answer))
            }
            "datachannel" -> {
                hive.logger.traceLog("HiveDebug: Received data channel event in mobile-core")

                val data = event.data as Map<*, *>
                val channel = data["channel"] as DataChannel
                val msg = data["parsedMessage"] as DCMessage

                hive.logger.traceLog("HiveUtils: Got data channel message on event = ${channel.label}: ${msg.payload}")
                // Messages on the "negotiation" channel are ignored on a sending transport.
                if (channel.label == "negotiation" && !consuming) {
                    hive.logger.traceLog("HiveUtils: Not a consuming transport")
                    return
                }
                try {
                    if (msg.type == "offer") {
                        // The SDP text may carry literal backslash-r-backslash-n pairs; each pair
                        // becomes a real newline, so "v=0\\r\\no=" turns into "v=0", newline,
                        // "o=". A missing "sdp" entry makes the assertion throw.
                        val offer = SessionDescription(
                            io.evbenor.webrtc.SessionDescriptionType.Offer,
                            (msg.payload["sdp"] as JsonPrimitive?)?.content!!.replace("\\r\\n", "\n")
                        )

                        // A failing setRemoteOffer still produces a reply, an "error" message with
                        // the thrown message, so the sender always gets either an answer or an
                        // error; a null message makes the assertion throw.
                        val resPayload = try {
                            val ans = transport.setRemoteOffer(offer)

                            DCMessage(
                                "answer",
                                mapOf(
                                    "type" to JsonPrimitive(
                                        ans.type.toString().lowercase()
                                    ), "sdp" to JsonPrimitive(ans.sdp)
                                )
                            )
                        } catch (e: Error) {
                            hive.logger.traceLog("HiveUtils: datachannel:events error: $e")
                            DCMessage(
                                "error", mapOf(
                                    "error" to JsonPrimitive(
                                        e.message!!
                                    )
                                )
                            )
                        }
                        hive.logger.traceLog("HiveUtils: Datachannel answer: ${resPayload.payload}")
                        // The reply is encoded as DCMessage JSON and sent back as bytes on the
                        // same channel the offer came in on.
                        val resPayloadByteArray = Json.encodeToString( DCMessage.serializer(),resPayload).toByteArray()
                        channel.send(
                            resPayloadByteArray
                        )
                    } else if (msg.type == "consumer_toggle") {
                        // mute is true only when the payload's "mute" content is exactly "true"; a
                        // missing entry counts as false, and a missing trackId looks up a null
                        // key.
                        val mute = (msg.payload["mute"] as JsonPrimitive?)?.content == "true"
                        val trackId = (msg.payload["trackId"] as JsonPrimitive?)?.content
                        hive.logger.traceLog("HiveUtils: Consmer toggled for $trackId, muted = $mute")
                        // hive.consumers is looked up by the track id from the message, yet pause
                        // and resume are called with consumer.id.
                        val consumer = hive.consumers[trackId]
                        if (consumer == null) {
                            hive.logger.traceLog("HiveUtils: Consumer with Id = $trackId not found")
                            return
                        }

                        // A call is made only when the states differ. For example, with paused
                        // false and mute true, handlePauseConsumer runs; with both true, nothing
                        // happens.
                        if (consumer.paused != mute) {
                            hive.logger.traceLog("HiveUtils: Consumer state is not same")
                            if (mute) {
                                hive.handlePauseConsumer(consumer.id)
                            } else {
                                hive.handleResumeConsumer(consumer.id)
                            }
                        }
                    } else {
                        hive.logger.traceLog("HiveUtils: Unknown event received from hive node: ${msg.type}")
                    }
                } catch (e: Error) {
                    hive.logger.traceLog("HiveUtils: Unable to handle the incoming datachannel message on ${channel.label}")
                }
            }
        }

    }

}
