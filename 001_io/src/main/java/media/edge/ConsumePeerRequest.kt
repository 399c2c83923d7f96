/*
 * Holds a three-field request and converts it to and from protobuf bytes through the companion
 * ADAPTER, which sizes, encodes, decodes and redacts instances. Instances are immutable and are
 * built only by the constructor or copy. Tags the decoder does not recognize are kept in
 * unknownFields and are written back on every later encode.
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
import com.squareup.wire.internal.sanitize
import kotlin.DeprecationLevel
import kotlin.jvm.JvmField
import okio.ByteString

/**
 * An empty producing_peer_id is never written and decodes back as empty. paused and producer_id
 * use null for absent, so false and an empty string are still sent.
 */
class ConsumePeerRequest(
    @field:WireField(
        tag = 1,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.OMIT_IDENTITY,
        jsonName = "producingPeerId",
    )
    val producing_peer_id: String = "",
    @field:WireField(
        tag = 2,
        adapter = "com.squareup.wire.ProtoAdapter#BOOL",
    )
    val paused: Boolean? = null,
    @field:WireField(
        tag = 3,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        jsonName = "producerId",
    )
    val producer_id: String? = null,
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<ConsumePeerRequest, Nothing>(ADAPTER, unknownFields) {
    @Deprecated(
        message = "Shouldn't be used in Kotlin",
        level = DeprecationLevel.HIDDEN,
    )
    override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

    /**
     * Also compares unknownFields, so a decoded message carrying extra tags is not equal to one
     * built with the same three values.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is ConsumePeerRequest) return false
        if (unknownFields != other.unknownFields) return false
        if (producing_peer_id != other.producing_peer_id) return false
        if (paused != other.paused) return false
        if (producer_id != other.producer_id) return false
        return true
    }

    /**
     * Caches the result in the inherited hashCode field, with 0 meaning not yet computed, so a
     * combination that happens to equal 0 is recomputed on each call. Null fields add 0.
     */
    override fun hashCode(): Int {
        var result = hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + producing_peer_id.hashCode()
            result = result * 37 + (paused?.hashCode() ?: 0)
            result = result * 37 + (producer_id?.hashCode() ?: 0)
            hashCode = result
        }
        return result
    }

    /**
     * Null fields are left out, and strings pass through sanitize before being embedded.
     */
    override fun toString(): String {
        val result = mutableListOf<String>()
        result += """producing_peer_id=${sanitize(producing_peer_id)}"""
        if (paused != null) result += """paused=$paused"""
        if (producer_id != null) result += """producer_id=${sanitize(producer_id)}"""
        return result.joinToString(
            prefix = "ConsumePeerRequest{",
            separator = ", ",
            postfix = "}",
        )
    }

    /**
     * unknownFields carries over unless replaced, so a copy still re-emits the original's
     * unrecognized tags.
     */
    fun copy(
        producing_peer_id: String = this.producing_peer_id,
        paused: Boolean? = this.paused,
        producer_id: String? = this.producer_id,
        unknownFields: ByteString = this.unknownFields,
    ): ConsumePeerRequest = ConsumePeerRequest(producing_peer_id, paused, producer_id, unknownFields)

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<ConsumePeerRequest> = object :
            ProtoAdapter<ConsumePeerRequest>(
                FieldEncoding.LENGTH_DELIMITED, 
                ConsumePeerRequest::class, 
                "type.googleapis.com/media.edge.ConsumePeerRequest", 
                Syntax.PROTO_3, 
                null, 
                "media/client_edge.proto"
            ) {
            // Must match what encode writes. With producing_peer_id "ab", paused true and
            // producer_id null: tag 1 takes a key byte, a length byte and 2 data bytes; tag 2
            // takes 2 bytes; and the null tag 3 takes none, since Wire's adapters count and write
            // nothing for null. That gives 6 plus the unknown-field bytes.
            override fun encodedSize(`value`: ConsumePeerRequest): Int {
                var size = value.unknownFields.size
                if (value.producing_peer_id != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.producing_peer_id)
                size += ProtoAdapter.BOOL.encodedSizeWithTag(2, value.paused)
                size += ProtoAdapter.STRING.encodedSizeWithTag(3, value.producer_id)
                return size
            }

            override fun encode(writer: ProtoWriter, `value`: ConsumePeerRequest) {
                if (value.producing_peer_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.producing_peer_id)
                ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.paused)
                ProtoAdapter.STRING.encodeWithTag(writer, 3, value.producer_id)
                writer.writeBytes(value.unknownFields)
            }

            // ReverseProtoWriter fills from the end, so fields go in the opposite order,
            // unknownFields first and tag 1 last, which yields the same byte layout as the forward
            // encoder.
            override fun encode(writer: ReverseProtoWriter, `value`: ConsumePeerRequest) {
                writer.writeBytes(value.unknownFields)
                ProtoAdapter.STRING.encodeWithTag(writer, 3, value.producer_id)
                ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.paused)
                if (value.producing_peer_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.producing_peer_id)
            }

            // Absent tags keep their defaults, and if a tag repeats, the last value read wins.
            override fun decode(reader: ProtoReader): ConsumePeerRequest {
                var producing_peer_id: String = ""
                var paused: Boolean? = null
                var producer_id: String? = null
                // The bytes of every tag passed to readUnknownField are collected and returned
                // here as the message's unknownFields.
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> producing_peer_id = ProtoAdapter.STRING.decode(reader)
                        2 -> paused = ProtoAdapter.BOOL.decode(reader)
                        3 -> producer_id = ProtoAdapter.STRING.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return ConsumePeerRequest(
                    producing_peer_id = producing_peer_id,
                    paused = paused,
                    producer_id = producer_id,
                    unknownFields = unknownFields
                )
            }

            // No field is marked for redaction, so only the unknown fields are dropped.
            override fun redact(`value`: ConsumePeerRequest): ConsumePeerRequest = value.copy(
                unknownFields = ByteString.EMPTY
            )
        }

        private const val serialVersionUID: Long = 0L
    }
}
