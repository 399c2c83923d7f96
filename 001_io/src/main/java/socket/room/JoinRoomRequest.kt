/*
 * Holds the fields of a request to join a room and converts them to and from the protocol-buffer
 * wire format through the ADAPTER companion object. The message base class keeps the bytes of
 * unrecognized fields, and tag 2, which has no field here, ends up among them when read.
 * encodedSize, both encode methods and decode must agree on tags 1 and 3 through 7, and equals and
 * hashCode include the unknown bytes.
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
import com.squareup.wire.`internal`.immutableCopyOf
import com.squareup.wire.`internal`.sanitize
import kotlin.DeprecationLevel
import kotlin.jvm.JvmField
import okio.ByteString

/**
 * room_uuid defaults to "" and is left off the wire when empty, so an empty id and a missing one
 * decode alike; organization_id, use_hive and preset use null for absence and are written whenever
 * non-null, even as "" or false.
 */
class JoinRoomRequest(
  @field:WireField(
    tag = 1,
    adapter = "socket.room.Peer#ADAPTER",
    label = WireField.Label.OMIT_IDENTITY,
  )
  val peer: Peer? = null,
  @field:WireField(
    tag = 3,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    label = WireField.Label.OMIT_IDENTITY,
    jsonName = "roomUuid",
  )
  val room_uuid: String = "",
  @field:WireField(
    tag = 4,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    jsonName = "organizationId",
  )
  val organization_id: String? = null,
  @field:WireField(
    tag = 5,
    adapter = "com.squareup.wire.ProtoAdapter#BOOL",
    jsonName = "useHive",
  )
  val use_hive: Boolean? = null,
  @field:WireField(
    tag = 6,
    adapter = "com.squareup.wire.ProtoAdapter#BYTES",
  )
  val preset: ByteString? = null,
  capabilities: List<Capabilities> = emptyList(),
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<JoinRoomRequest, Nothing>(ADAPTER, unknownFields) {
  @field:WireField(
    tag = 7,
    adapter = "socket.room.Capabilities#ADAPTER",
    label = WireField.Label.REPEATED,
  )
  /**
   * Declared in the body so that the constructor argument passes through immutableCopyOf before it
   * is stored; copy and decode reach it by the same path.
   */
  val capabilities: List<Capabilities> = immutableCopyOf("capabilities", capabilities)

  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN,
  )
  /**
   * Always throws and is hidden from Kotlin callers, so changed values are made with copy instead.
   */
  override fun newBuilder(): Nothing = throw
      AssertionError("Builders are deprecated and only available in a javaInterop build; " +
      "see https://square.github.io/wire/wire_compiler/#kotlin")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is JoinRoomRequest) return false
    // Unknown bytes count toward equality, so two requests with the same known fields but
    // different unrecognized fields are unequal.
    if (unknownFields != other.unknownFields) return false
    if (peer != other.peer) return false
    if (room_uuid != other.room_uuid) return false
    if (organization_id != other.organization_id) return false
    if (use_hive != other.use_hive) return false
    if (preset != other.preset) return false
    if (capabilities != other.capabilities) return false
    return true
  }

  override fun hashCode(): Int {
    // The base class caches the hash in super.hashCode, with 0 meaning not yet computed, so a hash
    // that really comes out as 0 is recomputed on every call.
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + (peer?.hashCode() ?: 0)
      result = result * 37 + room_uuid.hashCode()
      result = result * 37 + (organization_id?.hashCode() ?: 0)
      result = result * 37 + (use_hive?.hashCode() ?: 0)
      result = result * 37 + (preset?.hashCode() ?: 0)
      result = result * 37 + capabilities.hashCode()
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    if (peer != null) result += """peer=$peer"""
    // room_uuid is always listed, even when empty, while the other fields appear only when set.
    result += """room_uuid=${sanitize(room_uuid)}"""
    if (organization_id != null) result += """organization_id=${sanitize(organization_id)}"""
    if (use_hive != null) result += """use_hive=$use_hive"""
    if (preset != null) result += """preset=$preset"""
    if (capabilities.isNotEmpty()) result += """capabilities=$capabilities"""
    return result.joinToString(prefix = "JoinRoomRequest{", separator = ", ", postfix = "}")
  }

  /**
   * Builds a fresh instance through the constructor, so a replaced capabilities list goes through
   * immutableCopyOf again.
   */
  fun copy(
    peer: Peer? = this.peer,
    room_uuid: String = this.room_uuid,
    organization_id: String? = this.organization_id,
    use_hive: Boolean? = this.use_hive,
    preset: ByteString? = this.preset,
    capabilities: List<Capabilities> = this.capabilities,
    unknownFields: ByteString = this.unknownFields,
  ): JoinRoomRequest = JoinRoomRequest(peer, room_uuid, organization_id, use_hive, preset,
      capabilities, unknownFields)

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<JoinRoomRequest> = object : ProtoAdapter<JoinRoomRequest>(
      FieldEncoding.LENGTH_DELIMITED, 
      JoinRoomRequest::class, 
      "type.googleapis.com/socket.room.JoinRoomRequest", 
      Syntax.PROTO_3, 
      null, 
      "socket/room.proto"
    ) {
      // Must count the same fields under the same conditions as encode. For room_uuid = "abc", tag
      // 3 adds one key byte, one length byte and three data bytes, 5 in all; a null optional field
      // adds 0.
      override fun encodedSize(value: JoinRoomRequest): Int {
        var size = value.unknownFields.size
        if (value.peer != null) size += Peer.ADAPTER.encodedSizeWithTag(1, value.peer)
        if (value.room_uuid != "") size += ProtoAdapter.STRING.encodedSizeWithTag(3, value.room_uuid)
        size += ProtoAdapter.STRING.encodedSizeWithTag(4, value.organization_id)
        size += ProtoAdapter.BOOL.encodedSizeWithTag(5, value.use_hive)
        size += ProtoAdapter.BYTES.encodedSizeWithTag(6, value.preset)
        size += Capabilities.ADAPTER.asRepeated().encodedSizeWithTag(7, value.capabilities)
        return size
      }

      override fun encode(writer: ProtoWriter, value: JoinRoomRequest) {
        if (value.peer != null) Peer.ADAPTER.encodeWithTag(writer, 1, value.peer)
        if (value.room_uuid != "") ProtoAdapter.STRING.encodeWithTag(writer, 3, value.room_uuid)
        // organization_id, use_hive and preset are passed even when null; encodeWithTag writes
        // nothing for null, but writes a non-null false or "".
        ProtoAdapter.STRING.encodeWithTag(writer, 4, value.organization_id)
        ProtoAdapter.BOOL.encodeWithTag(writer, 5, value.use_hive)
        ProtoAdapter.BYTES.encodeWithTag(writer, 6, value.preset)
        Capabilities.ADAPTER.asRepeated().encodeWithTag(writer, 7, value.capabilities)
        writer.writeBytes(value.unknownFields)
      }

      // The reverse writer fills its buffer from the end, so fields go last to first, unknown
      // bytes then tag 7 down to tag 1, giving the same byte order as the forward encode.
      override fun encode(writer: ReverseProtoWriter, value: JoinRoomRequest) {
        writer.writeBytes(value.unknownFields)
        Capabilities.ADAPTER.asRepeated().encodeWithTag(writer, 7, value.capabilities)
        ProtoAdapter.BYTES.encodeWithTag(writer, 6, value.preset)
        ProtoAdapter.BOOL.encodeWithTag(writer, 5, value.use_hive)
        ProtoAdapter.STRING.encodeWithTag(writer, 4, value.organization_id)
        if (value.room_uuid != "") ProtoAdapter.STRING.encodeWithTag(writer, 3, value.room_uuid)
        if (value.peer != null) Peer.ADAPTER.encodeWithTag(writer, 1, value.peer)
      }

      override fun decode(reader: ProtoReader): JoinRoomRequest {
        var peer: Peer? = null
        var room_uuid: String = ""
        var organization_id: String? = null
        var use_hive: Boolean? = null
        var preset: ByteString? = null
        val capabilities = mutableListOf<Capabilities>()
        // The token from beginMessage is needed by endMessageAndGetUnknownFields, which closes the
        // message and returns the skipped bytes; nextTag gives -1 at the message end.
        val token = reader.beginMessage()
        while (true) {
          val tag = reader.nextTag()
          if (tag == -1) break
          when (tag) {
            // A field seen more than once keeps its last value, while tag 7 entries accumulate in
            // order.
            1 -> peer = Peer.ADAPTER.decode(reader)
            3 -> room_uuid = ProtoAdapter.STRING.decode(reader)
            4 -> organization_id = ProtoAdapter.STRING.decode(reader)
            5 -> use_hive = ProtoAdapter.BOOL.decode(reader)
            6 -> preset = ProtoAdapter.BYTES.decode(reader)
            // A capability number with no matching constant is stored as a varint unknown field
            // instead of failing the decode, so encoding the message again writes it back.
            7 -> try {
              capabilities.add(Capabilities.ADAPTER.decode(reader))
            } catch (e: ProtoAdapter.EnumConstantNotFoundException) {
              reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong())
            }
            else -> reader.readUnknownField(tag)
          }
        }
        return JoinRoomRequest(
          peer = peer,
          room_uuid = room_uuid,
          organization_id = organization_id,
          use_hive = use_hive,
          preset = preset,
          capabilities = capabilities,
          unknownFields = reader.endMessageAndGetUnknownFields(token)
        )
      }

      // Only peer is redacted, through its own adapter, and unknown bytes are cleared; every other
      // field is kept unchanged.
      override fun redact(value: JoinRoomRequest): JoinRoomRequest = value.copy(
        peer = value.peer?.let(Peer.ADAPTER::redact),
        unknownFields = ByteString.EMPTY
      )
    }

    private const val serialVersionUID: Long = 0L
  }
}
