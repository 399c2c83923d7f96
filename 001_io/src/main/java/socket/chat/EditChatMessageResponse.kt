/*
 * Models the reply to a chat-message edit as a proto3 message holding at most one nested
 * ChatMessage, and supplies the ADAPTER that sizes, writes, reads and redacts it. The nested
 * message is handled wholly by ChatMessage.ADAPTER, so this adapter only places it under tag 1.
 * Unrecognised tags are carried through in unknownFields. Instances are immutable, with copy for
 * changes and a hash cached after its first computation.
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
import kotlin.DeprecationLevel
import okio.ByteString

/**
 * A null message means the field was absent in the input and is not written out.
 */
class EditChatMessageResponse(
    @field:WireField(
        tag = 1,
        adapter = "socket.chat.ChatMessage#ADAPTER",
        label = WireField.Label.OMIT_IDENTITY,
    )
    val message: ChatMessage? = null,
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<EditChatMessageResponse, Nothing>(ADAPTER, unknownFields) {
    @Deprecated(
        message = "Shouldn't be used in Kotlin",
        level = DeprecationLevel.HIDDEN,
    )
    /**
     * This always throws AssertionError and is hidden from Kotlin callers; use the constructor or
     * copy.
     */
    override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is EditChatMessageResponse) return false
        // Unknown bytes count toward equality, just as the nested message does.
        if (unknownFields != other.unknownFields) return false
        if (message != other.message) return false
        return true
    }

    override fun hashCode(): Int {
        // Zero means not yet computed, so a hash that truly equals 0 is recomputed on every call.
        var result = hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + (message?.hashCode() ?: 0)
            hashCode = result
        }
        return result
    }

    override fun toString(): String {
        val result = mutableListOf<String>()
        // With message null, the output is just EditChatMessageResponse{}.
        if (message != null) result += """message=$message"""
        return result.joinToString(prefix = "EditChatMessageResponse{", separator = ", ", postfix = "}")
    }

    fun copy(
        message: ChatMessage? = this.message,
        unknownFields: ByteString = this.unknownFields,
    ): EditChatMessageResponse = EditChatMessageResponse(message, unknownFields)

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<EditChatMessageResponse> = object : ProtoAdapter<EditChatMessageResponse>(
            FieldEncoding.LENGTH_DELIMITED,
            EditChatMessageResponse::class,
            "type.googleapis.com/socket.chat.EditChatMessageResponse",
            Syntax.PROTO_3,
            null,
            "socket/chat.proto",
        ) {
            override fun encodedSize(value: EditChatMessageResponse): Int {
                var size = value.unknownFields.size
                // The nested size includes its own tag and length prefix. A null message adds
                // nothing, so a response with no message and no unknown fields encodes to zero
                // bytes.
                if (value.message != null) size += ChatMessage.ADAPTER.encodedSizeWithTag(1, value.message)
                return size
            }

            override fun encode(
                writer: ProtoWriter,
                value: EditChatMessageResponse,
            ) {
                if (value.message != null) ChatMessage.ADAPTER.encodeWithTag(writer, 1, value.message)
                writer.writeBytes(value.unknownFields)
            }

            override fun encode(
                writer: ReverseProtoWriter,
                value: EditChatMessageResponse,
            ) {
                // The order is reversed from the forward encode because the reverse writer builds
                // its output from the end.
                writer.writeBytes(value.unknownFields)
                if (value.message != null) ChatMessage.ADAPTER.encodeWithTag(writer, 1, value.message)
            }

            override fun decode(reader: ProtoReader): EditChatMessageResponse {
                // This stays null if tag 1 never appears. If tag 1 appears more than once, the
                // last decoded message replaces the earlier ones.
                var message: ChatMessage? = null
                val unknownFields =
                    reader.forEachTag { tag ->
                        when (tag) {
                            1 -> message = ChatMessage.ADAPTER.decode(reader)
                            else -> reader.readUnknownField(tag)
                        }
                    }
                return EditChatMessageResponse(
                    message = message,
                    unknownFields = unknownFields,
                )
            }

            // Unlike the request, redaction reaches into the nested message through
            // ChatMessage.ADAPTER, and a null message stays null.
            override fun redact(value: EditChatMessageResponse): EditChatMessageResponse =
                value.copy(
                    message = value.message?.let(ChatMessage.ADAPTER::redact),
                    unknownFields = ByteString.EMPTY,
                )
        }

        private const val serialVersionUID: Long = 0L
    }
}
