/*
 * Carries an optional Peer for leaving a room as an immutable proto3 message, with ADAPTER
 * handling its size, encoding, decoding and redaction. Its one known field is tag 1. On decode
 * every other tag is held in unknownFields and written back on encode, so the message passes
 * through fields it does not model.
 */
package socket.livestreaming

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.WireField
import kotlin.jvm.JvmField
import okio.ByteString

class LeaveRoomRequest(
  @field:WireField(
    tag = 1,
    adapter = "socket.livestreaming.Peer#ADAPTER",
    label = WireField.Label.OMIT_IDENTITY
  )
  val peer: Peer? = null,
  unknownFields: ByteString = ByteString.EMPTY
) : Message<LeaveRoomRequest, Nothing>(ADAPTER, unknownFields) {
  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN
  )
  override fun newBuilder(): Nothing = throw
      AssertionError("Builders are deprecated and only available in a javaInterop build; " +
      "see https://square.github.io/wire/wire_compiler/#kotlin")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is LeaveRoomRequest) return false
    // Unrecognised bytes count toward equality, so two requests with the same peer but different
    // unknown fields are not equal.
    if (unknownFields != other.unknownFields) return false
    if (peer != other.peer) return false
    return true
  }

  override fun hashCode(): Int {
    // A real hash of 0 cannot be told apart from the not-yet-cached marker, so in that case it is
    // recomputed on each call.
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + (peer?.hashCode() ?: 0)
      hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    if (peer != null) result += """peer=$peer"""
    // With no peer this prints LeaveRoomRequest{}.
    return result.joinToString(prefix = "LeaveRoomRequest{", separator = ", ", postfix = "}")
  }

  fun copy(
    peer: Peer? = this.peer,
    unknownFields: ByteString = this.unknownFields
  ): LeaveRoomRequest = LeaveRoomRequest(peer, unknownFields)

  companion object {
    private const val serialVersionUID: Long = 0L

    @JvmField
    val ADAPTER: ProtoAdapter<LeaveRoomRequest> = object : ProtoAdapter<LeaveRoomRequest>(
      FieldEncoding.LENGTH_DELIMITED, 
      LeaveRoomRequest::class, 
      "type.googleapis.com/socket.livestreaming.LeaveRoomRequest", 
      Syntax.PROTO_3, 
      null, 
      "socket/livestream.proto"
    ) {
      override fun encodedSize(value: LeaveRoomRequest): Int {
        var size = value.unknownFields.size
        // A null peer contributes nothing, so a request with no peer and no unknown fields encodes
        // to zero bytes.
        if (value.peer != null) size += Peer.ADAPTER.encodedSizeWithTag(1, value.peer)
        return size
      }

      override fun encode(writer: ProtoWriter, value: LeaveRoomRequest) {
        if (value.peer != null) Peer.ADAPTER.encodeWithTag(writer, 1, value.peer)
        writer.writeBytes(value.unknownFields)
      }

      override fun encode(writer: ReverseProtoWriter, value: LeaveRoomRequest) {
        // Unknown bytes go into the reverse writer first so they land after the peer in the final
        // output, matching the forward encode.
        writer.writeBytes(value.unknownFields)
        if (value.peer != null) Peer.ADAPTER.encodeWithTag(writer, 1, value.peer)
      }

      override fun decode(reader: ProtoReader): LeaveRoomRequest {
        var peer: Peer? = null
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // If tag 1 appears more than once, the last decoded Peer replaces the earlier ones.
            1 -> peer = Peer.ADAPTER.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return LeaveRoomRequest(
          peer = peer,
          unknownFields = unknownFields
        )
      }

      // Redaction hands the peer to Peer.ADAPTER and clears unknownFields, so redacted output
      // carries no unrecognised data.
      override fun redact(value: LeaveRoomRequest): LeaveRoomRequest = value.copy(
        peer = value.peer?.let(Peer.ADAPTER::redact),
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
