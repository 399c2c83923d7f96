/*
 * Holds a proto3 response made of a success flag, an optional map of producer ids to consumers,
 * optional transport details, and any unrecognised field bytes. The two nested messages are sized,
 * encoded, decoded and redacted through their own ADAPTER objects, so this adapter only frames
 * them under tags 2 and 3. Fields are written in tag order and followed by the unknown bytes.
 * Decoding accepts tags in any order and keeps the last value of a repeated tag.
 */
package media.edge

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.WireField
import media.CreateTransportResponse
import media.ProducerIdToConsumerMap
import okio.ByteString

/**
 * status and consumer_ids_map are marked OMIT_IDENTITY, so a false status or a null map is not
 * written, and a decoded false cannot be told apart from an absent field.
 */
class ConsumeMultipleProducerResponse(
  @field:WireField(
    tag = 1,
    adapter = "com.squareup.wire.ProtoAdapter#BOOL",
    label = WireField.Label.OMIT_IDENTITY,
  )
  val status: Boolean = false,
  @field:WireField(
    tag = 2,
    adapter = "media.ProducerIdToConsumerMap#ADAPTER",
    label = WireField.Label.OMIT_IDENTITY,
    jsonName = "consumerIdsMap",
  )
  val consumer_ids_map: ProducerIdToConsumerMap? = null,
  @field:WireField(
    tag = 3,
    adapter = "media.CreateTransportResponse#ADAPTER",
    jsonName = "transportDetails",
  )
  val transport_details: CreateTransportResponse? = null,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<ConsumeMultipleProducerResponse, Nothing>(ADAPTER, unknownFields) {
  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN,
  )
  override fun newBuilder(): Nothing = throw
      AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is ConsumeMultipleProducerResponse) return false
    // Unknown bytes take part in equality along with the three fields, and the nested messages
    // compare through their own equals.
    if (unknownFields != other.unknownFields) return false
    if (status != other.status) return false
    if (consumer_ids_map != other.consumer_ids_map) return false
    if (transport_details != other.transport_details) return false
    return true
  }

  override fun hashCode(): Int {
    // The hash is cached in hashCode, with 0 meaning not yet computed. Each field is folded in
    // with a multiplier of 37, and a null nested message adds 0.
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + status.hashCode()
      result = result * 37 + (consumer_ids_map?.hashCode() ?: 0)
      result = result * 37 + (transport_details?.hashCode() ?: 0)
      hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    // status is always printed, even when false, while each nested message appears only when it is
    // set.
    result += """status=$status"""
    if (consumer_ids_map != null) result += """consumer_ids_map=$consumer_ids_map"""
    if (transport_details != null) result += """transport_details=$transport_details"""
    return result.joinToString(prefix = "ConsumeMultipleProducerResponse{", separator = ", ",
        postfix = "}")
  }

  fun copy(
    status: Boolean = this.status,
    consumer_ids_map: ProducerIdToConsumerMap? = this.consumer_ids_map,
    transport_details: CreateTransportResponse? = this.transport_details,
    unknownFields: ByteString = this.unknownFields,
  ): ConsumeMultipleProducerResponse = ConsumeMultipleProducerResponse(status, consumer_ids_map,
      transport_details, unknownFields)

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<ConsumeMultipleProducerResponse> = object :
        ProtoAdapter<ConsumeMultipleProducerResponse>(
      FieldEncoding.LENGTH_DELIMITED, 
      ConsumeMultipleProducerResponse::class, 
      "type.googleapis.com/media.edge.ConsumeMultipleProducerResponse", 
      Syntax.PROTO_3, 
      null, 
      "media/client_edge.proto"
    ) {
      override fun encodedSize(value: ConsumeMultipleProducerResponse): Int {
        var size = value.unknownFields.size
        // status true costs two bytes, one for the tag 1 key and one for the value, while false
        // costs none. A nested message costs its key byte, a length prefix and its own encoded
        // size.
        if (value.status != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(1, value.status)
        if (value.consumer_ids_map != null) size +=
            ProducerIdToConsumerMap.ADAPTER.encodedSizeWithTag(2, value.consumer_ids_map)
        // transport_details has no null guard here, because the adapter's encodedSizeWithTag adds
        // nothing for a null value.
        size += CreateTransportResponse.ADAPTER.encodedSizeWithTag(3, value.transport_details)
        return size
      }

      override fun encode(writer: ProtoWriter, value: ConsumeMultipleProducerResponse) {
        if (value.status != false) ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.status)
        if (value.consumer_ids_map != null) ProducerIdToConsumerMap.ADAPTER.encodeWithTag(writer, 2,
            value.consumer_ids_map)
        CreateTransportResponse.ADAPTER.encodeWithTag(writer, 3, value.transport_details)
        writer.writeBytes(value.unknownFields)
      }

      // The back-to-front writer takes the unknown bytes first and then tags 3, 2 and 1, which
      // ends up in the same tag 1, 2, 3, unknown order as the forward encode.
      override fun encode(writer: ReverseProtoWriter, value: ConsumeMultipleProducerResponse) {
        writer.writeBytes(value.unknownFields)
        CreateTransportResponse.ADAPTER.encodeWithTag(writer, 3, value.transport_details)
        if (value.consumer_ids_map != null) ProducerIdToConsumerMap.ADAPTER.encodeWithTag(writer, 2,
            value.consumer_ids_map)
        if (value.status != false) ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.status)
      }

      override fun decode(reader: ProtoReader): ConsumeMultipleProducerResponse {
        // These defaults match the constructor, so an empty input decodes to status false with
        // both nested messages null.
        var status: Boolean = false
        var consumer_ids_map: ProducerIdToConsumerMap? = null
        var transport_details: CreateTransportResponse? = null
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> status = ProtoAdapter.BOOL.decode(reader)
            // A repeated tag 2 or 3 replaces the earlier nested message rather than merging with
            // it.
            2 -> consumer_ids_map = ProducerIdToConsumerMap.ADAPTER.decode(reader)
            3 -> transport_details = CreateTransportResponse.ADAPTER.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return ConsumeMultipleProducerResponse(
          status = status,
          consumer_ids_map = consumer_ids_map,
          transport_details = transport_details,
          unknownFields = unknownFields
        )
      }

      // Redaction recurses: each nested message that is set is redacted by its own adapter, then
      // the unknown bytes are dropped, and status is kept.
      override fun redact(value: ConsumeMultipleProducerResponse):
          ConsumeMultipleProducerResponse = value.copy(
        consumer_ids_map = value.consumer_ids_map?.let(ProducerIdToConsumerMap.ADAPTER::redact),
        transport_details = value.transport_details?.let(CreateTransportResponse.ADAPTER::redact),
        unknownFields = ByteString.EMPTY
      )
    }

    private const val serialVersionUID: Long = 0L
  }
}
