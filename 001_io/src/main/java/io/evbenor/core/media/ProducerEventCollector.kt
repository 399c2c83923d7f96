/*
 * Handles the events that one hive producer emits, collected as a flow of HiveEmitData. A
 * trackended event is logged and disconnects only producers other than camera and microphone. A
 * close event that carries data sends the offer SDP to the server as a close-producer request. It
 * then passes the decoded answer to the callback supplied in that data. Every close event then
 * removes the producer from the hive's map and runs onDisconnect.
 */
package io.evbenor.core.media

import io.evbenor.core.socket.socketservice.SocketServiceUtils
import io.evbenor.media.hive.HiveEmitData
import io.evbenor.media.hive.HiveProducer
import io.evbenor.webrtc.SessionDescription

import kotlinx.coroutines.flow.FlowCollector

import media.Target
import media.edge.ProducerCloseRequest
import media.edge.ProducerClosingResponse

class ProducerEventCollector<T>(
  private val hive: DyteHive,
  private val producer: HiveProducer,
  private val producerType: ProducerType,
  private val onDisconnect: () -> Unit
) : FlowCollector<HiveEmitData> {

  override suspend fun emit(emitData: HiveEmitData) {
    when (emitData.eventName) {
      "trackended" -> {
        hive.logger.traceLog("HiveUtils: Producer Trackended for $producerType")

        // Camera and microphone producers stay connected when their track ends, while every other
        // type disconnects.
        if (producerType !== ProducerType.CAM && producerType !== ProducerType.MIC) {
          onDisconnect()
        }
      }
      "close" -> {
        if (emitData.data != null) {
          val data = emitData.data as Map<*, *>
          val offerSdp = data["offerSdp"] as SessionDescription
          val callback = data["callback"] as suspend (answer: SessionDescription) -> Any
          val reason = data["reason"] as String

          hive.logger.traceLog("HiveUtils: Producer Id = ${producer.id} closed with reason: $reason")

          // Failures in the request, the decoding or the callback are only logged, so the cleanup
          // after this block still runs.
          try {
            val response =
              hive._socket
                .requestResponse(
                  event = SocketServiceUtils.MediaEvent.CLOSE_PRODUCER.id,
                  payload =
                    ProducerCloseRequest.ADAPTER.encode(
                      ProducerCloseRequest(
                        id = producer.id,
                        description = media.SessionDescription(
                          target = Target.PUBLISHER,
                          sdp = offerSdp.sdp,
                          type = offerSdp.type.toString().lowercase()
                        )
                      )
                    )
            ) as ByteArray

            val producerClosingResponse = ProducerClosingResponse.ADAPTER.decode(response)

            // The answer's description must be present, and its type string is mapped back to the
            // SDP type enum.
            callback(
              SessionDescription(
                type =
                  hive.stringToSessionDescriptionType(producerClosingResponse.description!!.type)!!,
                sdp = producerClosingResponse.description!!.sdp
              )
            )
          } catch (e: Throwable) {
            hive.logger.traceLog("HiveUtils: Producer close error: $e")
          }
        }
        // Producers are keyed by the string form of their type, so this drops the entry for this
        // type.
        hive._producers.remove(this.producerType.toString())
        onDisconnect()
      }
      else -> {}
    }
  }
}
