/*
 * Holds a three-field response in which a status flag sits beside two nested messages,
 * ProducerIdToConsumerMap and CreateTransportResponse, and converts it to and from protobuf bytes
 * through the companion ADAPTER. Sizing, encoding, decoding and redaction each hand the nested
 * fields to those types' own ADAPTER objects, so their wire form and redaction rules come from
 * there. Unrecognized tags survive a decode and re-encode round trip in unknownFields, and equals,
 * hashCode and copy all treat them as part of the value.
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
import kotlin.DeprecationLevel
import kotlin.jvm.JvmField
import media.CreateTransportResponse
import media.ProducerIdToConsumerMap
import okio.ByteString

/**
 * A false status and a null consumer_ids_map are omitted from the wire. transport_details has no
 * identity label but is likewise skipped when null, so on decode all three fall back to false or
 * null when absent.
 */
class ConsumePeerResponse(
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
) : Message<ConsumePeerResponse, Nothing>(ADAPTER, unknownFields) {
    /**
     * Always throws, so Kotlin callers construct directly or use copy.
     */
    @Deprecated(
        message = "Shouldn't be used in Kotlin",
        level = DeprecationLevel.HIDDEN,
    )
    override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

    /**
     * Nested messages are compared with their own equals, so two responses match only if both
     * nested values and the unknown bytes match.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is ConsumePeerResponse) return false
        if (unknownFields != other.unknownFields) return false
        if (status != other.status) return false
        if (consumer_ids_map != other.consumer_ids_map) return false
        if (transport_details != other.transport_details) return false
        return true
    }

    /**
     * Uses the same cached scheme: 0 in the inherited field means not yet computed, each step is
     * result times 37 plus the next hash, and a null nested message adds 0.
     */
    override fun hashCode(): Int {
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

    /**
     * Nested messages are printed with their own toString and appear only when non-null, while
     * status is always listed, e.g. ConsumePeerResponse{status=false}.
     */
    override fun toString(): String {
        val result = mutableListOf<String>()
        result += """status=$status"""
        if (consumer_ids_map != null) result += """consumer_ids_map=$consumer_ids_map"""
        if (transport_details != null) result += """transport_details=$transport_details"""
        return result.joinToString(
            prefix = "ConsumePeerResponse{",
            separator = ", ",
            postfix = "}",
        )
    }

    /**
     * Passes the same nested message instances to the new response unless others are given.
     */
    fun copy(
        status: Boolean = this.status,
        consumer_ids_map: ProducerIdToConsumerMap? = this.consumer_ids_map,
        transport_details: CreateTransportResponse? = this.transport_details,
        unknownFields: ByteString = this.unknownFields,
    ): ConsumePeerResponse = ConsumePeerResponse(status, consumer_ids_map, transport_details, unknownFields)

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<ConsumePeerResponse> = object :
            ProtoAdapter<ConsumePeerResponse>(
                FieldEncoding.LENGTH_DELIMITED, 
                ConsumePeerResponse::class, 
                "type.googleapis.com/media.edge.ConsumePeerResponse", 
                Syntax.PROTO_3, 
                null, 
                "media/client_edge.proto"
            ) {
            // With status true and both messages null, tag 1 costs 2 bytes (a key byte and one
            // value byte) and the others cost 0, giving 2 plus the unknown-field bytes. A present
            // nested message adds a key, a length prefix and its own encoded size.
            override fun encodedSize(`value`: ConsumePeerResponse): Int {
                var size = value.unknownFields.size
                if (value.status) size += ProtoAdapter.BOOL.encodedSizeWithTag(1, value.status)
                if (value.consumer_ids_map != null) size += ProducerIdToConsumerMap.ADAPTER.encodedSizeWithTag(2, value.consumer_ids_map)
                size += CreateTransportResponse.ADAPTER.encodedSizeWithTag(3, value.transport_details)
                return size
            }

            // status is written only when true, matching the check in encodedSize; then come tags
            // 2 and 3, and the stored unknown bytes go last.
            override fun encode(writer: ProtoWriter, `value`: ConsumePeerResponse) {
                if (value.status) ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.status)
                if (value.consumer_ids_map != null) ProducerIdToConsumerMap.ADAPTER.encodeWithTag(writer,
                        2, value.consumer_ids_map)
                CreateTransportResponse.ADAPTER.encodeWithTag(writer, 3, value.transport_details)
                writer.writeBytes(value.unknownFields)
            }

            // Mirrors the forward encoder in reverse because ReverseProtoWriter prepends, so the
            // finished bytes are identical.
            override fun encode(writer: ReverseProtoWriter, `value`: ConsumePeerResponse) {
                writer.writeBytes(value.unknownFields)
                CreateTransportResponse.ADAPTER.encodeWithTag(writer, 3, value.transport_details)
                if (value.consumer_ids_map != null) ProducerIdToConsumerMap.ADAPTER.encodeWithTag(writer,
                        2, value.consumer_ids_map)
                if (value.status) ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.status)
            }

            // If a nested tag repeats, the last decoded message replaces any earlier one, and
            // status stays false when tag 1 is missing.
            override fun decode(reader: ProtoReader): ConsumePeerResponse {
                var status = false
                var consumer_ids_map: ProducerIdToConsumerMap? = null
                var transport_details: CreateTransportResponse? = null
                // Tags other than 1 to 3 are skipped into the returned unknownFields.
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> status = ProtoAdapter.BOOL.decode(reader)
                        2 -> consumer_ids_map = ProducerIdToConsumerMap.ADAPTER.decode(reader)
                        3 -> transport_details = CreateTransportResponse.ADAPTER.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return ConsumePeerResponse(
                    status = status,
                    consumer_ids_map = consumer_ids_map,
                    transport_details = transport_details,
                    unknownFields = unknownFields
                )
            }

            // Redacts each non-null nested message through its own adapter and drops the unknown
            // fields, while status is kept as is.
            override fun redact(`value`: ConsumePeerResponse): ConsumePeerResponse = value.copy(
                consumer_ids_map = value.consumer_ids_map?.let(ProducerIdToConsumerMap.ADAPTER::redact),
                transport_details = value.transport_details?.let(CreateTransportResponse.ADAPTER::redact),
                unknownFields = ByteString.EMPTY
            )
        }

        private const val serialVersionUID: Long = 0L
    }
}
