/*
 * Carries an optional peer for a request to leave a room and converts it to and from the
 * protocol-buffer wire format through the ADAPTER companion object. Only tag 1 is known; decode
 * puts every other tag among the unknown bytes held by the message base class, which equals,
 * hashCode and encoding all include.
 */
package socket.room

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
import okio.ByteString

class LeaveRoomRequest(
  @field:WireField(
    tag = 1,
    adapter = "socket.room.Peer#ADAPTER",
    label = WireField.Label.OMIT_IDENTITY,
  )
  val peer: Peer? = null,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<LeaveRoomRequest, Nothing>(ADAPTER, unknownFields) {
  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN,
  )
  override fun newBuilder(): Nothing = throw
      AssertionError("Builders are deprecated and only available in a javaInterop build; " +
      "see https://square.github.io/wire/wire_compiler/#kotlin")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is LeaveRoomRequest) return false
    // Unknown bytes count toward equality, so requests with the same peer but different
    // unrecognized fields are unequal.
    if (unknownFields != other.unknownFields) return false
    if (peer != other.peer) return false
    return true
  }

  override fun hashCode(): Int {
    // The cached hash in super.hashCode is reused unless it is 0, so a hash of exactly 0 is
    // recomputed each time.
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + (peer?.hashCode() ?: 0)
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    if (peer != null) result += """peer=$peer"""
    // With no peer this gives LeaveRoomRequest{}.
    return result.joinToString(prefix = "LeaveRoomRequest{", separator = ", ", postfix = "}")
  }

  fun copy(peer: Peer? = this.peer, unknownFields: ByteString = this.unknownFields):
      LeaveRoomRequest = LeaveRoomRequest(peer, unknownFields)

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<LeaveRoomRequest> = object : ProtoAdapter<LeaveRoomRequest>(
      FieldEncoding.LENGTH_DELIMITED, 
      LeaveRoomRequest::class, 
      "type.googleapis.com/socket.room.LeaveRoomRequest", 
      Syntax.PROTO_3, 
      null, 
      "socket/room.proto"
    ) {
      override fun encodedSize(value: LeaveRoomRequest): Int {
        var size = value.unknownFields.size
        // A missing peer adds nothing, so a request with no peer and no unknown bytes encodes to
        // zero bytes.
        if (value.peer != null) size += Peer.ADAPTER.encodedSizeWithTag(1, value.peer)
        return size
      }

      override fun encode(writer: ProtoWriter, value: LeaveRoomRequest) {
        if (value.peer != null) Peer.ADAPTER.encodeWithTag(writer, 1, value.peer)
        writer.writeBytes(value.unknownFields)
      }

      override fun encode(writer: ReverseProtoWriter, value: LeaveRoomRequest) {
        // Unknown bytes are written first because the reverse writer builds output from the end,
        // so they land after peer, as in the forward encode.
        writer.writeBytes(value.unknownFields)
        if (value.peer != null) Peer.ADAPTER.encodeWithTag(writer, 1, value.peer)
      }

      override fun decode(reader: ProtoReader): LeaveRoomRequest {
        var peer: Peer? = null
        val token = reader.beginMessage()
        while (true) {
          val tag = reader.nextTag()
          if (tag == -1) break
          when (tag) {
            // A repeated tag 1 replaces the earlier peer.
            1 -> peer = Peer.ADAPTER.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        // endMessageAndGetUnknownFields takes the token from beginMessage to finish this message
        // and hand back the skipped fields.
        return LeaveRoomRequest(
          peer = peer,
          unknownFields = reader.endMessageAndGetUnknownFields(token)
        )
      }

      // Redacts peer through its own adapter and drops the unknown bytes.
      override fun redact(value: LeaveRoomRequest): LeaveRoomRequest = value.copy(
        peer = value.peer?.let(Peer.ADAPTER::redact),
        unknownFields = ByteString.EMPTY
      )
    }

    private const val serialVersionUID: Long = 0L
  }
}
