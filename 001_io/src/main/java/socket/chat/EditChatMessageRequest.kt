/*
 * Models a request to edit a chat message as a proto3 message. It holds a chat id plus an optional
 * payload type, payload text and pinned flag, and the ADAPTER converts it to and from protobuf
 * bytes. Encoding runs through encodedSize and one of the two encode methods, and decoding runs
 * through decode. Tags the adapter does not recognise are kept in unknownFields, so they survive a
 * decode and re-encode. Instances are immutable: copy builds changed versions, and the hash is
 * computed once and cached in the inherited hashCode field.
 */
package socket.chat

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
import okio.ByteString

/**
 * chat_id is non-null and marked OMIT_IDENTITY, so an empty string is never written and reads back
 * as the empty default. The other three fields are nullable: null means absent, while a set 0,
 * empty string or false is still sent.
 */
class EditChatMessageRequest(
    @field:WireField(
        tag = 1,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.OMIT_IDENTITY,
        jsonName = "chatId",
    )
    val chat_id: String = "",
    @field:WireField(
        tag = 2,
        adapter = "com.squareup.wire.ProtoAdapter#INT32",
        jsonName = "payloadType",
    )
    val payload_type: Int? = null,
    @field:WireField(
        tag = 3,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
    )
    val payload: String? = null,
    @field:WireField(
        tag = 4,
        adapter = "com.squareup.wire.ProtoAdapter#BOOL",
    )
    val pinned: Boolean? = null,
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<EditChatMessageRequest, Nothing>(ADAPTER, unknownFields) {
    @Deprecated(
        message = "Shouldn't be used in Kotlin",
        level = DeprecationLevel.HIDDEN,
    )
    /**
     * Builders are not offered here: this always throws AssertionError and is hidden from Kotlin
     * callers, so use the constructor or copy instead.
     */
    override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is EditChatMessageRequest) return false
        // Unknown fields take part in equality, so two requests with the same known fields but
        // different unrecognised bytes are not equal.
        if (unknownFields != other.unknownFields) return false
        if (chat_id != other.chat_id) return false
        if (payload_type != other.payload_type) return false
        if (payload != other.payload) return false
        if (pinned != other.pinned) return false
        return true
    }

    override fun hashCode(): Int {
        // Zero marks the cache as empty, so a request whose hash really comes out as 0 is
        // recomputed on every call, though it still returns the same value.
        var result = hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            // Each field is folded in with multiplier 37, and a null contributes 0, the same as
            // payload_type 0; equals still tells those two apart.
            result = result * 37 + chat_id.hashCode()
            result = result * 37 + (payload_type?.hashCode() ?: 0)
            result = result * 37 + (payload?.hashCode() ?: 0)
            result = result * 37 + (pinned?.hashCode() ?: 0)
            hashCode = result
        }
        return result
    }

    override fun toString(): String {
        val result = mutableListOf<String>()
        // chat_id is always listed, even when empty, while each nullable field appears only when
        // set.
        result += """chat_id=${sanitize(chat_id)}"""
        if (payload_type != null) result += """payload_type=$payload_type"""
        if (payload != null) result += """payload=${sanitize(payload)}"""
        if (pinned != null) result += """pinned=$pinned"""
        return result.joinToString(prefix = "EditChatMessageRequest{", separator = ", ", postfix = "}")
    }

    fun copy(
        chat_id: String = this.chat_id,
        payload_type: Int? = this.payload_type,
        payload: String? = this.payload,
        pinned: Boolean? = this.pinned,
        unknownFields: ByteString = this.unknownFields,
    ): EditChatMessageRequest = EditChatMessageRequest(chat_id, payload_type, payload, pinned, unknownFields)

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<EditChatMessageRequest> = object : ProtoAdapter<EditChatMessageRequest>(
            FieldEncoding.LENGTH_DELIMITED,
            EditChatMessageRequest::class,
            "type.googleapis.com/socket.chat.EditChatMessageRequest",
            Syntax.PROTO_3,
            null,
            "socket/chat.proto",
        ) {
            override fun encodedSize(value: EditChatMessageRequest): Int {
                var size = value.unknownFields.size
                // This must match encode exactly, because the writer uses this size for the length
                // prefix. For chat_id "abc" with the rest null, the size is 5: one tag byte, one
                // length byte and three bytes of text, while null fields add 0.
                if (value.chat_id != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.chat_id)
                size += ProtoAdapter.INT32.encodedSizeWithTag(2, value.payload_type)
                size += ProtoAdapter.STRING.encodedSizeWithTag(3, value.payload)
                size += ProtoAdapter.BOOL.encodedSizeWithTag(4, value.pinned)
                return size
            }

            override fun encode(
                writer: ProtoWriter,
                value: EditChatMessageRequest,
            ) {
                // Known fields go out in ascending tag order, and the unknown bytes are appended
                // after them.
                if (value.chat_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.chat_id)
                ProtoAdapter.INT32.encodeWithTag(writer, 2, value.payload_type)
                ProtoAdapter.STRING.encodeWithTag(writer, 3, value.payload)
                ProtoAdapter.BOOL.encodeWithTag(writer, 4, value.pinned)
                writer.writeBytes(value.unknownFields)
            }

            override fun encode(
                writer: ReverseProtoWriter,
                value: EditChatMessageRequest,
            ) {
                // The reverse writer fills its buffer from the end, so the steps run opposite to
                // the forward encode to produce the same byte order.
                writer.writeBytes(value.unknownFields)
                ProtoAdapter.BOOL.encodeWithTag(writer, 4, value.pinned)
                ProtoAdapter.STRING.encodeWithTag(writer, 3, value.payload)
                ProtoAdapter.INT32.encodeWithTag(writer, 2, value.payload_type)
                if (value.chat_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.chat_id)
            }

            override fun decode(reader: ProtoReader): EditChatMessageRequest {
                // These start values match the constructor defaults, so any field missing from the
                // input stays an empty string or null.
                var chat_id: String = ""
                var payload_type: Int? = null
                var payload: String? = null
                var pinned: Boolean? = null
                val unknownFields =
                    reader.forEachTag { tag ->
                        when (tag) {
                            1 -> chat_id = ProtoAdapter.STRING.decode(reader)
                            2 -> payload_type = ProtoAdapter.INT32.decode(reader)
                            3 -> payload = ProtoAdapter.STRING.decode(reader)
                            4 -> pinned = ProtoAdapter.BOOL.decode(reader)
                            else -> reader.readUnknownField(tag)
                        }
                    }
                return EditChatMessageRequest(
                    chat_id = chat_id,
                    payload_type = payload_type,
                    payload = payload,
                    pinned = pinned,
                    unknownFields = unknownFields,
                )
            }

            // No field is marked for redaction, so this only drops the unknown fields and keeps
            // all four known values.
            override fun redact(value: EditChatMessageRequest): EditChatMessageRequest = value.copy(unknownFields = ByteString.EMPTY)
        }

        private const val serialVersionUID: Long = 0L
    }
}
