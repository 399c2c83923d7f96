/*
 * Holds a proto3 request made of a list of producer id strings, an optional paused flag, and any
 * unrecognised field bytes met while decoding. Values are built through the constructor or copy,
 * compared and hashed by content, and converted to and from bytes only through the companion
 * ADAPTER. Known fields are written in tag order and followed by the kept unknown bytes, so fields
 * from a newer schema survive a decode and re-encode.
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
import com.squareup.wire.internal.immutableCopyOf
import com.squareup.wire.internal.sanitize
import okio.ByteString

/**
 * paused is nullable, so an unset flag stays distinct from false; a null value adds no bytes when
 * encoded and decodes back to null.
 */
class ConsumeMultipleProducerRequest(
  producer_ids: List<String> = emptyList(),
  @field:WireField(
    tag = 2,
    adapter = "com.squareup.wire.ProtoAdapter#BOOL",
  )
  val paused: Boolean? = null,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<ConsumeMultipleProducerRequest, Nothing>(ADAPTER, unknownFields) {
  @field:WireField(
    tag = 1,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    label = WireField.Label.REPEATED,
    jsonName = "producerIds",
  )
  val producer_ids: List<String> = immutableCopyOf("producer_ids", producer_ids)

  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN,
  )
  /**
   * Always throws, and the HIDDEN level keeps it out of Kotlin code, where copy is the way to
   * derive a changed request.
   */
  override fun newBuilder(): Nothing = throw
      AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is ConsumeMultipleProducerRequest) return false
    // Unknown bytes count toward equality, so two requests with the same ids and flag but
    // different unread fields are unequal.
    if (unknownFields != other.unknownFields) return false
    if (producer_ids != other.producer_ids) return false
    if (paused != other.paused) return false
    return true
  }

  override fun hashCode(): Int {
    var result = hashCode
    // The hash is cached in hashCode, with 0 meaning not yet computed, so a hash that works out to
    // 0 is recomputed on each call.
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + producer_ids.hashCode()
      result = result * 37 + (paused?.hashCode() ?: 0)
      hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    // Empty ids and a null flag are left out, so a default request prints as
    // ConsumeMultipleProducerRequest{}.
    if (producer_ids.isNotEmpty()) result += """producer_ids=${sanitize(producer_ids)}"""
    if (paused != null) result += """paused=$paused"""
    return result.joinToString(prefix = "ConsumeMultipleProducerRequest{", separator =
        ", ", postfix = "}")
  }

  fun copy(
    producer_ids: List<String> = this.producer_ids,
    paused: Boolean? = this.paused,
    unknownFields: ByteString = this.unknownFields,
  ): ConsumeMultipleProducerRequest = ConsumeMultipleProducerRequest(producer_ids, paused,
      unknownFields)

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<ConsumeMultipleProducerRequest> = object :
        ProtoAdapter<ConsumeMultipleProducerRequest>(
      FieldEncoding.LENGTH_DELIMITED, 
      ConsumeMultipleProducerRequest::class, 
      "type.googleapis.com/media.edge.ConsumeMultipleProducerRequest", 
      Syntax.PROTO_3, 
      null, 
      "media/client_edge.proto"
    ) {
      override fun encodedSize(value: ConsumeMultipleProducerRequest): Int {
        var size = value.unknownFields.size
        // Each id is its own tag 1 entry. For example, ids a and b take three bytes each (key,
        // length, one character) and paused true adds two, giving eight bytes with no unknown
        // fields.
        size += ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(1, value.producer_ids)
        size += ProtoAdapter.BOOL.encodedSizeWithTag(2, value.paused)
        return size
      }

      override fun encode(writer: ProtoWriter, value: ConsumeMultipleProducerRequest) {
        ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 1, value.producer_ids)
        ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.paused)
        writer.writeBytes(value.unknownFields)
      }

      // The reverse writer fills its buffer back to front, so the steps run in the opposite order
      // to produce the same bytes as the forward encode.
      override fun encode(writer: ReverseProtoWriter, value: ConsumeMultipleProducerRequest) {
        writer.writeBytes(value.unknownFields)
        ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.paused)
        ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 1, value.producer_ids)
      }

      override fun decode(reader: ProtoReader): ConsumeMultipleProducerRequest {
        var producer_ids: MutableList<String> = mutableListOf()
        var paused: Boolean? = null
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // Each tag 1 appends, so ids spread across the input build up in order, while a
            // repeated tag 2 keeps only its last value.
            1 -> producer_ids.add(ProtoAdapter.STRING.decode(reader))
            2 -> paused = ProtoAdapter.BOOL.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return ConsumeMultipleProducerRequest(
          producer_ids = producer_ids,
          paused = paused,
          unknownFields = unknownFields
        )
      }

      // Only the unknown bytes are dropped; the ids and the flag pass through unchanged.
      override fun redact(value: ConsumeMultipleProducerRequest): ConsumeMultipleProducerRequest =
          value.copy(
        unknownFields = ByteString.EMPTY
      )
    }

    private const val serialVersionUID: Long = 0L
  }
}
