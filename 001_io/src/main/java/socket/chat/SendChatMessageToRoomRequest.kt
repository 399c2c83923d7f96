/*
 * Holds a proto3 request with an integer payload type, a string payload and an optional channel
 * id, and converts it to and from bytes through the companion ADAPTER. Instances are immutable,
 * and copy builds changed ones. Bytes for tags the decoder does not recognise are kept in
 * unknownFields and written back out on encode. Zero and empty-string values of the first two
 * fields are left out of the encoding. channel_id has no such check: it is absent only when null,
 * so an empty channel id is still written.
 */
package socket.chat

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax.PROTO_3
import com.squareup.wire.WireField
import com.squareup.wire.internal.sanitize
import kotlin.DeprecationLevel
import kotlin.jvm.JvmField
import okio.ByteString

/**
 * The tags 1 to 3 set the wire identity of each field. A property can be renamed without effect,
 * but changing a tag breaks compatibility with data that is already encoded.
 */
public class SendChatMessageToRoomRequest(
  @field:WireField(
    tag = 1,
    adapter = "com.squareup.wire.ProtoAdapter#INT32",
    label = WireField.Label.OMIT_IDENTITY,
    jsonName = "payloadType",
  )
  public val payload_type: Int = 0,
  @field:WireField(
    tag = 2,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    label = WireField.Label.OMIT_IDENTITY,
  )
  public val payload: String = "",
  @field:WireField(
    tag = 3,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    jsonName = "channelId",
  )
  public val channel_id: String? = null,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<SendChatMessageToRoomRequest, Nothing>(ADAPTER, unknownFields) {
  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN,
  )
  /**
   * Calling this always throws AssertionError. The hidden deprecation keeps Kotlin callers from
   * reaching it; use copy to derive changed instances instead.
   */
  override fun newBuilder(): Nothing = throw
      AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is SendChatMessageToRoomRequest) return false
    // Unknown fields count toward equality. Two requests with the same known fields but different
    // retained bytes are therefore unequal.
    if (unknownFields != other.unknownFields) return false
    if (payload_type != other.payload_type) return false
    if (payload != other.payload) return false
    if (channel_id != other.channel_id) return false
    return true
  }

  override fun hashCode(): Int {
    // The hash is cached in the inherited hashCode field, and 0 means "not yet computed". A
    // message whose real hash is 0 is recomputed on every call. A null channel_id contributes 0.
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + payload_type.hashCode()
      result = result * 37 + payload.hashCode()
      result = result * 37 + channel_id.hashCode()
      hashCode = result
    }
    return result
  }

  public override fun toString(): String {
    val result = mutableListOf<String>()
    result += """payload_type=$payload_type"""
    result += """payload=${sanitize(payload)}"""
    // payload_type and payload are always listed, but channel_id appears only when it is non-null.
    if (channel_id != null) result += """channel_id=${sanitize(channel_id)}"""
    return result.joinToString(
      prefix = "SendChatMessageToRoomRequest{",
      separator = ", ",
      postfix = "}",
    )
  }

  public fun copy(
    payload_type: Int = this.payload_type,
    payload: String = this.payload,
    channel_id: String? = this.channel_id,
    unknownFields: ByteString = this.unknownFields,
  ): SendChatMessageToRoomRequest = SendChatMessageToRoomRequest(payload_type, payload, channel_id,
      unknownFields)

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<SendChatMessageToRoomRequest> = object :
        ProtoAdapter<SendChatMessageToRoomRequest>(
      FieldEncoding.LENGTH_DELIMITED, 
      SendChatMessageToRoomRequest::class, 
      "type.googleapis.com/socket.chat.SendChatMessageToRoomRequest", 
      PROTO_3, 
      null, 
      "socket/chat.proto"
    ) {
      override fun encodedSize(value: SendChatMessageToRoomRequest): Int {
        // The size starts from the retained unknown bytes and then adds each field's tagged size.
        // For example, payload_type 0 and payload "" add nothing here.
        var size = value.unknownFields.size
        if (value.payload_type != 0) size += ProtoAdapter.INT32.encodedSizeWithTag(1,
            value.payload_type)
        if (value.payload != "") size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.payload)
        // There is no presence check, so channel_id is handed to the adapter as is. A null value
        // is left to that call, and an empty string is still counted.
        size += ProtoAdapter.STRING.encodedSizeWithTag(3, value.channel_id)
        return size
      }

      override fun encode(writer: ProtoWriter, value: SendChatMessageToRoomRequest) {
        if (value.payload_type != 0) ProtoAdapter.INT32.encodeWithTag(writer, 1,
            value.payload_type)
        if (value.payload != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.payload)
        ProtoAdapter.STRING.encodeWithTag(writer, 3, value.channel_id)
        writer.writeBytes(value.unknownFields)
      }

      // ReverseProtoWriter builds its output back to front. Writing the unknown bytes first and
      // then the tags in descending order gives the same layout as the forward encode: tags 1, 2,
      // 3, then the unknown fields. Both encoders must change together.
      override fun encode(writer: ReverseProtoWriter, value: SendChatMessageToRoomRequest) {
        writer.writeBytes(value.unknownFields)
        ProtoAdapter.STRING.encodeWithTag(writer, 3, value.channel_id)
        if (value.payload != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.payload)
        if (value.payload_type != 0) ProtoAdapter.INT32.encodeWithTag(writer, 1, value.payload_type)
      }

      override fun decode(reader: ProtoReader): SendChatMessageToRoomRequest {
        var payload_type: Int = 0
        var payload: String = ""
        var channel_id: String? = null
        // forEachTag visits every tag and returns the bytes collected by readUnknownField. A
        // repeated tag overwrites the earlier value, and fields that are absent keep the defaults
        // set above.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> payload_type = ProtoAdapter.INT32.decode(reader)
            2 -> payload = ProtoAdapter.STRING.decode(reader)
            3 -> channel_id = ProtoAdapter.STRING.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return SendChatMessageToRoomRequest(
          payload_type = payload_type,
          payload = payload,
          channel_id = channel_id,
          unknownFields = unknownFields
        )
      }

      // No field is marked for redaction, so redacting only drops the retained unknown bytes.
      override fun redact(value: SendChatMessageToRoomRequest): SendChatMessageToRoomRequest =
          value.copy(
        unknownFields = ByteString.EMPTY
      )
    }

    // This is the fixed version id for Java serialization of the message.
    private const val serialVersionUID: Long = 0L
  }
}
