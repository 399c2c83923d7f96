/*
 * Defines an immutable proto3 message tree for a peer preset reply, together with one Wire
 * ProtoAdapter per type that sizes, encodes, decodes and redacts it. PeerPreset holds success,
 * message and an optional Data. Data wraps Preset, Preset wraps Permissions, and Permissions holds
 * Plugins, Polls, Produce (with Video and Screenshare) and Chat (with Public and Private). Each
 * adapter hands nested fields to the child type's ADAPTER, so encoding or decoding the root walks
 * the tree depth-first. Fields equal to their zero value are never written, and tags an adapter
 * does not know are kept in unknownFields so they survive a decode-then-encode round trip.
 */
package socket

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax.PROTO_3
import com.squareup.wire.WireField
import com.squareup.wire.internal.sanitize
import kotlin.jvm.JvmField
import okio.ByteString

/**
 * Root message with three fields at tags 1 to 3. Every default is the proto3 zero value: false,
 * empty string and null. Decoding zero bytes therefore yields an instance equal to PeerPreset(),
 * and a field set to its default cannot be told apart from one that was never sent. The annotation
 * on data_ records the declared proto name "data", so reflective and JSON handling use that name
 * and not the Kotlin property name.
 */
class PeerPreset(
  @field:WireField(
    tag = 1,
    adapter = "com.squareup.wire.ProtoAdapter#BOOL",
    label = WireField.Label.OMIT_IDENTITY
  )
  val success: Boolean = false,
  @field:WireField(
    tag = 2,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    label = WireField.Label.OMIT_IDENTITY
  )
  val message: String = "",
  @field:WireField(
    tag = 3,
    adapter = "socket.PeerPreset${'$'}Data#ADAPTER",
    label = WireField.Label.OMIT_IDENTITY,
    declaredName = "data"
  )
  val data_: Data? = null,
  unknownFields: ByteString = ByteString.EMPTY
) : Message<PeerPreset, Nothing>(ADAPTER, unknownFields) {
  /**
   * HIDDEN removes newBuilder from Kotlin call sites while still overriding the base class. New
   * instances come from the constructor or from copy.
   */
  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN
  )
  /**
   * Always throws AssertionError; the Nothing return type tells the compiler this call never
   * returns normally.
   */
  override fun newBuilder(): Nothing = throw
      AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

  /**
   * Compares unknownFields before any declared field. Two messages with identical known values,
   * decoded from bytes that carried different unrecognised tags, are unequal. The data_ check
   * recurses through Data.equals down the whole nested tree.
   */
  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is PeerPreset) return false
    if (unknownFields != other.unknownFields) return false
    if (success != other.success) return false
    if (message != other.message) return false
    if (data_ != other.data_) return false
    return true
  }

  /**
   * Uses the hashCode slot inherited from Message as a lazy cache, where 0 means "not computed
   * yet". The fields are read-only vals, so a cached value never goes stale. If the combined value
   * happens to be exactly 0, the cache stays empty and the hash is recomputed on every call, still
   * giving the same result.
   */
  override fun hashCode(): Int {
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      // On the JVM, Boolean.hashCode is 1231 for true and 1237 for false. So with success = true
      // this step yields (previous * 37) + 1231.
      result = result * 37 + success.hashCode()
      result = result * 37 + message.hashCode()
      // An absent Data contributes 0. A present Data contributes its own cached hash, which in
      // turn folds in Preset and everything below it.
      result = result * 37 + (data_?.hashCode() ?: 0)
      hashCode = result
    }
    return result
  }

  /**
   * Always prints success and message, even at their defaults, but adds data_ only when it is
   * non-null. Strings go through sanitize while booleans print raw, giving output shaped like
   * "PeerPreset{success=true, message=..., data_=Data{...}}".
   */
  override fun toString(): String {
    val result = mutableListOf<String>()
    result += "success=$success"
    result += "message=${sanitize(message)}"
    if (data_ != null) result += "data_=$data_"
    return result.joinToString(prefix = "PeerPreset{", separator = ", ", postfix = "}")
  }

  /**
   * Each parameter defaults to the current value, so copy(success = true) changes one field and
   * keeps the rest, including the unknownFields bytes. The nested Data object is passed on as the
   * same reference.
   */
  fun copy(
    success: Boolean = this.success,
    message: String = this.message,
    data_: Data? = this.data_,
    unknownFields: ByteString = this.unknownFields
  ): PeerPreset = PeerPreset(success, message, data_, unknownFields)

  /**
   * Holds the single adapter instance for PeerPreset plus the serialization id.
   */
  companion object {
    // JvmField exposes ADAPTER as a plain static field. The "Class#ADAPTER" strings in WireField
    // annotations elsewhere in this file point at fields of this form. The constructor arguments
    // are, in order: length-delimited field encoding (how this message is embedded in a parent),
    // the Kotlin class, the type URL, proto3 syntax, a null identity value and the source .proto
    // path.
    @JvmField
    val ADAPTER: ProtoAdapter<PeerPreset> = object : ProtoAdapter<PeerPreset>(
      FieldEncoding.LENGTH_DELIMITED,
      PeerPreset::class, 
      "type.googleapis.com/socket.PeerPreset", 
      PROTO_3, 
      null, 
      "socket/preset.proto"
    ) {
      // Must apply exactly the same skip conditions as both encode methods, because a parent
      // writes this number as the length prefix just before the body. If the two disagree, readers
      // mis-frame every following field. Worked example: success = true and message "ok" with no
      // data and no unknown bytes gives 2 + (1 key + 1 length + 2 chars) = 6 bytes.
      override fun encodedSize(value: PeerPreset): Int {
        var size = value.unknownFields.size
        // A bool at tag 1 costs one key byte plus one value byte, so 2 bytes. The false case is
        // skipped entirely and adds 0.
        if (value.success != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(1, value.success)
        if (value.message != "") size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.message)
        // The nested cost is the key byte, the varint length of the Data body, and the body
        // itself, all computed recursively by Data.ADAPTER.
        if (value.data_ != null) size += Data.ADAPTER.encodedSizeWithTag(3, value.data_)
        return size
      }

      // Forward encoding writes present fields in ascending tag order, then the preserved unknown
      // bytes.
      override fun encode(writer: ProtoWriter, value: PeerPreset) {
        if (value.success != false) ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.success)
        if (value.message != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.message)
        if (value.data_ != null) Data.ADAPTER.encodeWithTag(writer, 3, value.data_)
        // Unknown bytes are copied verbatim after the known fields, so tags this adapter does not
        // recognise are passed through unchanged.
        writer.writeBytes(value.unknownFields)
      }

      // ReverseProtoWriter fills its buffer from the end, so this method runs the forward steps in
      // mirror order. unknownFields, written first, ends up last, and tag 1, written last, ends up
      // first, so the final bytes match the forward encode. A new field must be added to both
      // methods at mirrored positions.
      override fun encode(writer: ReverseProtoWriter, value: PeerPreset) {
        writer.writeBytes(value.unknownFields)
        if (value.data_ != null) Data.ADAPTER.encodeWithTag(writer, 3, value.data_)
        if (value.message != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.message)
        if (value.success != false) ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.success)
      }

      // Starts every local at its default, so any tag missing from the input keeps the proto3 zero
      // value. forEachTag reads field keys until the end of this message's bytes and returns
      // whatever readUnknownField collected for unrecognised tags.
      override fun decode(reader: ProtoReader): PeerPreset {
        var success: Boolean = false
        var message: String = ""
        var data_: Data? = null
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // If tag 1 appears more than once, the later value overwrites the earlier one.
            1 -> success = ProtoAdapter.BOOL.decode(reader)
            2 -> message = ProtoAdapter.STRING.decode(reader)
            // A repeated tag 3 replaces the earlier Data outright; the two nested messages are not
            // merged field by field.
            3 -> data_ = Data.ADAPTER.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        // Named arguments bind the decoded locals to the constructor, so the order in which tags
        // arrived on the wire has no effect on the result.
        return PeerPreset(
          success = success,
          message = message,
          data_ = data_,
          unknownFields = unknownFields
        )
      }

      // No field in this file is marked as redacted, so redact keeps success and message
      // unchanged. It only recurses into data_ and drops unknownFields, so a redacted copy
      // re-encodes without any unrecognised tags.
      override fun redact(value: PeerPreset): PeerPreset = value.copy(
        data_ = value.data_?.let(Data.ADAPTER::redact),
        unknownFields = ByteString.EMPTY
      )
    }

    // Fixed id used by Java serialization of Message instances.
    private const val serialVersionUID: Long = 0L
  }

  /**
   * Two flags at tags 1 and 2, nested in Permissions at tag 12. The jsonName values give camelCase
   * keys for JSON, while the Kotlin properties keep snake_case.
   */
  class Plugins(
    @field:WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#BOOL",
      label = WireField.Label.OMIT_IDENTITY,
      jsonName = "canClose"
    )
    val can_close: Boolean = false,
    @field:WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#BOOL",
      label = WireField.Label.OMIT_IDENTITY,
      jsonName = "canStart"
    )
    val can_start: Boolean = false,
    unknownFields: ByteString = ByteString.EMPTY
  ) : Message<Plugins, Nothing>(ADAPTER, unknownFields) {
    @Deprecated(
      message = "Shouldn't be used in Kotlin",
      level = DeprecationLevel.HIDDEN
    )
    /**
     * Always throws, like the root's builder; build instances through the constructor or copy.
     */
    override fun newBuilder(): Nothing = throw
        AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

    /**
     * Equal only to another Plugins with the same two flags and byte-identical unknownFields.
     */
    override fun equals(other: Any?): Boolean {
      if (other === this) return true
      if (other !is Plugins) return false
      if (unknownFields != other.unknownFields) return false
      if (can_close != other.can_close) return false
      if (can_start != other.can_start) return false
      return true
    }

    /**
     * Worked example: with h as the hash of unknownFields, can_close = true and can_start = false
     * give (h * 37 + 1231) * 37 + 1237.
     */
    override fun hashCode(): Int {
      var result = hashCode
      if (result == 0) {
        result = unknownFields.hashCode()
        result = result * 37 + can_close.hashCode()
        result = result * 37 + can_start.hashCode()
        hashCode = result
      }
      return result
    }

    /**
     * Both flags are always listed, so Plugins() prints "Plugins{can_close=false,
     * can_start=false}".
     */
    override fun toString(): String {
      val result = mutableListOf<String>()
      result += "can_close=$can_close"
      result += "can_start=$can_start"
      return result.joinToString(prefix = "Plugins{", separator = ", ", postfix = "}")
    }

    /**
     * Changes only the named flags; the others and the unknown bytes carry over.
     */
    fun copy(
      can_close: Boolean = this.can_close,
      can_start: Boolean = this.can_start,
      unknownFields: ByteString = this.unknownFields
    ): Plugins = Plugins(can_close, can_start, unknownFields)

    companion object {
      // The type URL names the nested path PeerPreset.Plugins, and the source path matches the
      // root's.
      @JvmField
      val ADAPTER: ProtoAdapter<Plugins> = object : ProtoAdapter<Plugins>(
        FieldEncoding.LENGTH_DELIMITED,
        Plugins::class, 
        "type.googleapis.com/socket.PeerPreset.Plugins", 
        PROTO_3, 
        null, 
        "socket/preset.proto"
      ) {
        // Each true flag adds 2 bytes, so the body is 0, 2 or 4 bytes plus any unknown bytes. Even
        // an all-false Plugins set on Permissions still costs that parent a key byte and a zero
        // length byte.
        override fun encodedSize(value: Plugins): Int {
          var size = value.unknownFields.size
          if (value.can_close != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(1,
              value.can_close)
          if (value.can_start != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(2,
              value.can_start)
          return size
        }

        override fun encode(writer: ProtoWriter, value: Plugins) {
          // Tag 1 goes out before tag 2 so the forward output is in ascending tag order.
          if (value.can_close != false) ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.can_close)
          if (value.can_start != false) ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.can_start)
          writer.writeBytes(value.unknownFields)
        }

        // Mirror of the forward method: unknown bytes first, then tag 2, then tag 1, which leaves
        // the same final layout once the buffer is read front to back.
        override fun encode(writer: ReverseProtoWriter, value: Plugins) {
          writer.writeBytes(value.unknownFields)
          if (value.can_start != false) ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.can_start)
          if (value.can_close != false) ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.can_close)
        }

        // Any tag other than 1 or 2 is kept as unknown rather than dropped.
        override fun decode(reader: ProtoReader): Plugins {
          var can_close: Boolean = false
          var can_start: Boolean = false
          val unknownFields = reader.forEachTag { tag ->
            when (tag) {
              1 -> can_close = ProtoAdapter.BOOL.decode(reader)
              2 -> can_start = ProtoAdapter.BOOL.decode(reader)
              else -> reader.readUnknownField(tag)
            }
          }
          return Plugins(
            can_close = can_close,
            can_start = can_start,
            unknownFields = unknownFields
          )
        }

        // Both flags survive redaction; only the unrecognised bytes are cleared.
        override fun redact(value: Plugins): Plugins = value.copy(
          unknownFields = ByteString.EMPTY
        )
      }

      private const val serialVersionUID: Long = 0L
    }
  }

  /**
   * Three flags at tags 1 to 3, nested in Permissions at tag 13.
   */
  class Polls(
    @field:WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#BOOL",
      label = WireField.Label.OMIT_IDENTITY,
      jsonName = "canCreate"
    )
    val can_create: Boolean = false,
    @field:WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#BOOL",
      label = WireField.Label.OMIT_IDENTITY,
      jsonName = "canVote"
    )
    val can_vote: Boolean = false,
    @field:WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#BOOL",
      label = WireField.Label.OMIT_IDENTITY,
      jsonName = "canView"
    )
    val can_view: Boolean = false,
    unknownFields: ByteString = ByteString.EMPTY
  ) : Message<Polls, Nothing>(ADAPTER, unknownFields) {
    @Deprecated(
      message = "Shouldn't be used in Kotlin",
      level = DeprecationLevel.HIDDEN
    )
    /**
     * Always throws; construct Polls directly instead.
     */
    override fun newBuilder(): Nothing = throw
        AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

    /**
     * Checks unknownFields, then each of the three flags in tag order.
     */
    override fun equals(other: Any?): Boolean {
      if (other === this) return true
      if (other !is Polls) return false
      if (unknownFields != other.unknownFields) return false
      if (can_create != other.can_create) return false
      if (can_vote != other.can_vote) return false
      if (can_view != other.can_view) return false
      return true
    }

    /**
     * Three flag terms folded with the multiplier 37. For example, all three true adds 1231 at
     * each step.
     */
    override fun hashCode(): Int {
      var result = hashCode
      if (result == 0) {
        result = unknownFields.hashCode()
        result = result * 37 + can_create.hashCode()
        result = result * 37 + can_vote.hashCode()
        result = result * 37 + can_view.hashCode()
        hashCode = result
      }
      return result
    }

    /**
     * Always prints all three flags, whatever their values.
     */
    override fun toString(): String {
      val result = mutableListOf<String>()
      result += "can_create=$can_create"
      result += "can_vote=$can_vote"
      result += "can_view=$can_view"
      return result.joinToString(prefix = "Polls{", separator = ", ", postfix = "}")
    }

    /**
     * Copies with the chosen flags replaced and everything else kept.
     */
    fun copy(
      can_create: Boolean = this.can_create,
      can_vote: Boolean = this.can_vote,
      can_view: Boolean = this.can_view,
      unknownFields: ByteString = this.unknownFields
    ): Polls = Polls(can_create, can_vote, can_view, unknownFields)

    companion object {
      // The adapter's type URL names PeerPreset.Polls.
      @JvmField
      val ADAPTER: ProtoAdapter<Polls> = object : ProtoAdapter<Polls>(
        FieldEncoding.LENGTH_DELIMITED,
        Polls::class, 
        "type.googleapis.com/socket.PeerPreset.Polls", 
        PROTO_3, 
        null, 
        "socket/preset.proto"
      ) {
        // At most 6 bytes of known fields, 2 per true flag. With only can_vote true the size is 2.
        override fun encodedSize(value: Polls): Int {
          var size = value.unknownFields.size
          if (value.can_create != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(1,
              value.can_create)
          if (value.can_vote != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(2,
              value.can_vote)
          if (value.can_view != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(3,
              value.can_view)
          return size
        }

        // Writes tags 1, 2 and 3 in that order, skipping false flags, then the unknown bytes.
        override fun encode(writer: ProtoWriter, value: Polls) {
          if (value.can_create != false) ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.can_create)
          if (value.can_vote != false) ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.can_vote)
          if (value.can_view != false) ProtoAdapter.BOOL.encodeWithTag(writer, 3, value.can_view)
          writer.writeBytes(value.unknownFields)
        }

        // Reverse pass: unknown bytes, then tag 3, 2 and 1, so the layout matches the forward
        // pass.
        override fun encode(writer: ReverseProtoWriter, value: Polls) {
          writer.writeBytes(value.unknownFields)
          if (value.can_view != false) ProtoAdapter.BOOL.encodeWithTag(writer, 3, value.can_view)
          if (value.can_vote != false) ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.can_vote)
          if (value.can_create != false) ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.can_create)
        }

        // A missing can_view decodes as false. Because false is never written, an explicit false
        // and an absent field decode the same way.
        override fun decode(reader: ProtoReader): Polls {
          var can_create: Boolean = false
          var can_vote: Boolean = false
          var can_view: Boolean = false
          val unknownFields = reader.forEachTag { tag ->
            when (tag) {
              1 -> can_create = ProtoAdapter.BOOL.decode(reader)
              2 -> can_vote = ProtoAdapter.BOOL.decode(reader)
              3 -> can_view = ProtoAdapter.BOOL.decode(reader)
              else -> reader.readUnknownField(tag)
            }
          }
          return Polls(
            can_create = can_create,
            can_vote = can_vote,
            can_view = can_view,
            unknownFields = unknownFields
          )
        }

        // Redaction keeps all three flags and drops only the unknown bytes.
        override fun redact(value: Polls): Polls = value.copy(
          unknownFields = ByteString.EMPTY
        )
      }

      private const val serialVersionUID: Long = 0L
    }
  }

  /**
   * Video settings at tags 1 to 3: a flag, a free-form quality string and frame_rate carried as
   * unsigned 32-bit but stored in a signed Int. Used as Produce.video.
   */
  class Video(
    @field:WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#BOOL",
      label = WireField.Label.OMIT_IDENTITY
    )
    val allow: Boolean = false,
    @field:WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.OMIT_IDENTITY
    )
    val quality: String = "",
    @field:WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#UINT32",
      label = WireField.Label.OMIT_IDENTITY,
      jsonName = "frameRate"
    )
    val frame_rate: Int = 0,
    unknownFields: ByteString = ByteString.EMPTY
  ) : Message<Video, Nothing>(ADAPTER, unknownFields) {
    @Deprecated(
      message = "Shouldn't be used in Kotlin",
      level = DeprecationLevel.HIDDEN
    )
    /**
     * Always throws; create Video values with the constructor or copy.
     */
    override fun newBuilder(): Nothing = throw
        AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

    /**
     * Compares the unknown bytes, then allow, quality and frame_rate.
     */
    override fun equals(other: Any?): Boolean {
      if (other === this) return true
      if (other !is Video) return false
      if (unknownFields != other.unknownFields) return false
      if (allow != other.allow) return false
      if (quality != other.quality) return false
      if (frame_rate != other.frame_rate) return false
      return true
    }

    /**
     * An Int's hashCode is the value itself, so frame_rate = 30 adds exactly 30 in the last step.
     */
    override fun hashCode(): Int {
      var result = hashCode
      if (result == 0) {
        result = unknownFields.hashCode()
        result = result * 37 + allow.hashCode()
        result = result * 37 + quality.hashCode()
        result = result * 37 + frame_rate.hashCode()
        hashCode = result
      }
      return result
    }

    /**
     * quality passes through sanitize; the other two values print as they are.
     */
    override fun toString(): String {
      val result = mutableListOf<String>()
      result += "allow=$allow"
      result += "quality=${sanitize(quality)}"
      result += "frame_rate=$frame_rate"
      return result.joinToString(prefix = "Video{", separator = ", ", postfix = "}")
    }

    /**
     * Copy with any of the three settings replaced.
     */
    fun copy(
      allow: Boolean = this.allow,
      quality: String = this.quality,
      frame_rate: Int = this.frame_rate,
      unknownFields: ByteString = this.unknownFields
    ): Video = Video(allow, quality, frame_rate, unknownFields)

    companion object {
      // Adapter registered under the PeerPreset.Video type URL.
      @JvmField
      val ADAPTER: ProtoAdapter<Video> = object : ProtoAdapter<Video>(
        FieldEncoding.LENGTH_DELIMITED,
        Video::class, 
        "type.googleapis.com/socket.PeerPreset.Video", 
        PROTO_3, 
        null, 
        "socket/preset.proto"
      ) {
        // Worked example: allow = true, quality "720p" and frame_rate 30 give 2 + (1 + 1 + 4) + (1
        // + 1) = 10 bytes. A frame rate of 128 or more needs a two-byte varint, so 144 would give
        // 11 bytes.
        override fun encodedSize(value: Video): Int {
          var size = value.unknownFields.size
          if (value.allow != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(1, value.allow)
          if (value.quality != "") size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.quality)
          // UINT32 treats the Int's 32 bits as unsigned, so a negative Int is sized and encoded as
          // a five-byte varint.
          if (value.frame_rate != 0) size += ProtoAdapter.UINT32.encodedSizeWithTag(3,
              value.frame_rate)
          return size
        }

        // Forward order is allow, quality, frame_rate, then the unknown bytes.
        override fun encode(writer: ProtoWriter, value: Video) {
          if (value.allow != false) ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.allow)
          if (value.quality != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.quality)
          if (value.frame_rate != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 3, value.frame_rate)
          writer.writeBytes(value.unknownFields)
        }

        // Mirror order: unknown bytes, frame_rate, quality, allow.
        override fun encode(writer: ReverseProtoWriter, value: Video) {
          writer.writeBytes(value.unknownFields)
          if (value.frame_rate != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 3, value.frame_rate)
          if (value.quality != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.quality)
          if (value.allow != false) ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.allow)
        }

        // Missing fields stay false, "" and 0.
        override fun decode(reader: ProtoReader): Video {
          var allow: Boolean = false
          var quality: String = ""
          var frame_rate: Int = 0
          val unknownFields = reader.forEachTag { tag ->
            when (tag) {
              1 -> allow = ProtoAdapter.BOOL.decode(reader)
              2 -> quality = ProtoAdapter.STRING.decode(reader)
              // UINT32.decode returns a signed Int, so wire values above 2147483647 come back
              // negative. For example, 3000000000 decodes as -1294967296 and re-encodes to the
              // same wire value.
              3 -> frame_rate = ProtoAdapter.UINT32.decode(reader)
              else -> reader.readUnknownField(tag)
            }
          }
          return Video(
            allow = allow,
            quality = quality,
            frame_rate = frame_rate,
            unknownFields = unknownFields
          )
        }

        // Keeps allow, quality and frame_rate, and clears the unknown bytes.
        override fun redact(value: Video): Video = value.copy(
          unknownFields = ByteString.EMPTY
        )
      }

      private const val serialVersionUID: Long = 0L
    }
  }

  /**
   * Same three fields and tags as Video, but a separate type with its own type URL, used as
   * Produce.screenshare.
   */
  class Screenshare(
    @field:WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#BOOL",
      label = WireField.Label.OMIT_IDENTITY
    )
    val allow: Boolean = false,
    @field:WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.OMIT_IDENTITY
    )
    val quality: String = "",
    @field:WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#UINT32",
      label = WireField.Label.OMIT_IDENTITY,
      jsonName = "frameRate"
    )
    val frame_rate: Int = 0,
    unknownFields: ByteString = ByteString.EMPTY
  ) : Message<Screenshare, Nothing>(ADAPTER, unknownFields) {
    @Deprecated(
      message = "Shouldn't be used in Kotlin",
      level = DeprecationLevel.HIDDEN
    )
    /**
     * Always throws; there is no builder path for Screenshare.
     */
    override fun newBuilder(): Nothing = throw
        AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

    /**
     * Because of the is-Screenshare check, a Video with identical field values never equals a
     * Screenshare.
     */
    override fun equals(other: Any?): Boolean {
      if (other === this) return true
      if (other !is Screenshare) return false
      if (unknownFields != other.unknownFields) return false
      if (allow != other.allow) return false
      if (quality != other.quality) return false
      if (frame_rate != other.frame_rate) return false
      return true
    }

    /**
     * Folds the same three values as Video's hash; since the types never compare equal, matching
     * hashes between them do not matter.
     */
    override fun hashCode(): Int {
      var result = hashCode
      if (result == 0) {
        result = unknownFields.hashCode()
        result = result * 37 + allow.hashCode()
        result = result * 37 + quality.hashCode()
        result = result * 37 + frame_rate.hashCode()
        hashCode = result
      }
      return result
    }

    /**
     * Output is prefixed "Screenshare{" even though the fields match Video.
     */
    override fun toString(): String {
      val result = mutableListOf<String>()
      result += "allow=$allow"
      result += "quality=${sanitize(quality)}"
      result += "frame_rate=$frame_rate"
      return result.joinToString(prefix = "Screenshare{", separator = ", ", postfix = "}")
    }

    /**
     * Replaces the selected settings and keeps the rest.
     */
    fun copy(
      allow: Boolean = this.allow,
      quality: String = this.quality,
      frame_rate: Int = this.frame_rate,
      unknownFields: ByteString = this.unknownFields
    ): Screenshare = Screenshare(allow, quality, frame_rate, unknownFields)

    companion object {
      // Adapter registered under the PeerPreset.Screenshare type URL.
      @JvmField
      val ADAPTER: ProtoAdapter<Screenshare> = object : ProtoAdapter<Screenshare>(
        FieldEncoding.LENGTH_DELIMITED,
        Screenshare::class, 
        "type.googleapis.com/socket.PeerPreset.Screenshare", 
        PROTO_3, 
        null, 
        "socket/preset.proto"
      ) {
        // Same sizing rules as Video: 2 bytes for a true flag, key plus length plus UTF-8 bytes
        // for quality, and a one-to-five-byte varint plus key for frame_rate.
        override fun encodedSize(value: Screenshare): Int {
          var size = value.unknownFields.size
          if (value.allow != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(1, value.allow)
          if (value.quality != "") size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.quality)
          if (value.frame_rate != 0) size += ProtoAdapter.UINT32.encodedSizeWithTag(3,
              value.frame_rate)
          return size
        }

        // Forward write in tag order 1, 2, 3, then the unknown bytes.
        override fun encode(writer: ProtoWriter, value: Screenshare) {
          if (value.allow != false) ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.allow)
          if (value.quality != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.quality)
          if (value.frame_rate != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 3, value.frame_rate)
          writer.writeBytes(value.unknownFields)
        }

        // Mirrored reverse write ending with tag 1 so the result matches the forward order.
        override fun encode(writer: ReverseProtoWriter, value: Screenshare) {
          writer.writeBytes(value.unknownFields)
          if (value.frame_rate != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 3, value.frame_rate)
          if (value.quality != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.quality)
          if (value.allow != false) ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.allow)
        }

        // Decodes frame_rate with the same unsigned-to-signed wrap described for Video.
        override fun decode(reader: ProtoReader): Screenshare {
          var allow: Boolean = false
          var quality: String = ""
          var frame_rate: Int = 0
          val unknownFields = reader.forEachTag { tag ->
            when (tag) {
              1 -> allow = ProtoAdapter.BOOL.decode(reader)
              2 -> quality = ProtoAdapter.STRING.decode(reader)
              3 -> frame_rate = ProtoAdapter.UINT32.decode(reader)
              else -> reader.readUnknownField(tag)
            }
          }
          return Screenshare(
            allow = allow,
            quality = quality,
            frame_rate = frame_rate,
            unknownFields = unknownFields
          )
        }

        // Drops only unrecognised bytes; all three settings stay.
        override fun redact(value: Screenshare): Screenshare = value.copy(
          unknownFields = ByteString.EMPTY
        )
      }

      private const val serialVersionUID: Long = 0L
    }
  }

  /**
   * Groups what a peer may send: a nested Video at tag 1, an audio flag at tag 2 and a nested
   * Screenshare at tag 3. Used as Permissions.produce at tag 14.
   */
  class Produce(
    @field:WireField(
      tag = 1,
      adapter = "socket.PeerPreset${'$'}Video#ADAPTER",
      label = WireField.Label.OMIT_IDENTITY
    )
    val video: Video? = null,
    @field:WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#BOOL",
      label = WireField.Label.OMIT_IDENTITY
    )
    val audio: Boolean = false,
    @field:WireField(
      tag = 3,
      adapter = "socket.PeerPreset${'$'}Screenshare#ADAPTER",
      label = WireField.Label.OMIT_IDENTITY
    )
    val screenshare: Screenshare? = null,
    unknownFields: ByteString = ByteString.EMPTY
  ) : Message<Produce, Nothing>(ADAPTER, unknownFields) {
    @Deprecated(
      message = "Shouldn't be used in Kotlin",
      level = DeprecationLevel.HIDDEN
    )
    /**
     * Always throws AssertionError.
     */
    override fun newBuilder(): Nothing = throw
        AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

    /**
     * video and screenshare are compared with their own equals, so the check recurses into each
     * nested message.
     */
    override fun equals(other: Any?): Boolean {
      if (other === this) return true
      if (other !is Produce) return false
      if (unknownFields != other.unknownFields) return false
      if (video != other.video) return false
      if (audio != other.audio) return false
      if (screenshare != other.screenshare) return false
      return true
    }

    /**
     * A null video or screenshare contributes 0; a present one contributes its own cached hash.
     */
    override fun hashCode(): Int {
      var result = hashCode
      if (result == 0) {
        result = unknownFields.hashCode()
        result = result * 37 + (video?.hashCode() ?: 0)
        result = result * 37 + audio.hashCode()
        result = result * 37 + (screenshare?.hashCode() ?: 0)
        hashCode = result
      }
      return result
    }

    /**
     * video and screenshare appear only when set, but audio is always printed, so Produce() prints
     * "Produce{audio=false}".
     */
    override fun toString(): String {
      val result = mutableListOf<String>()
      if (video != null) result += "video=$video"
      result += "audio=$audio"
      if (screenshare != null) result += "screenshare=$screenshare"
      return result.joinToString(prefix = "Produce{", separator = ", ", postfix = "}")
    }

    /**
     * Nested Video and Screenshare references are passed through unchanged unless replaced.
     */
    fun copy(
      video: Video? = this.video,
      audio: Boolean = this.audio,
      screenshare: Screenshare? = this.screenshare,
      unknownFields: ByteString = this.unknownFields
    ): Produce = Produce(video, audio, screenshare, unknownFields)

    companion object {
      // Adapter registered under the PeerPreset.Produce type URL.
      @JvmField
      val ADAPTER: ProtoAdapter<Produce> = object : ProtoAdapter<Produce>(
        FieldEncoding.LENGTH_DELIMITED,
        Produce::class, 
        "type.googleapis.com/socket.PeerPreset.Produce", 
        PROTO_3, 
        null, 
        "socket/preset.proto"
      ) {
        // A nested message that is present but empty still costs a key byte and a zero length
        // byte. So Produce(video = Video()) is 2 bytes and differs on the wire from Produce(),
        // whereas audio = false costs nothing.
        override fun encodedSize(value: Produce): Int {
          var size = value.unknownFields.size
          if (value.video != null) size += Video.ADAPTER.encodedSizeWithTag(1, value.video)
          if (value.audio != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(2, value.audio)
          // The screenshare cost comes from Screenshare.ADAPTER and includes its tag-3 key and
          // length prefix.
          if (value.screenshare != null) size +=
              Screenshare.ADAPTER.encodedSizeWithTag(3, value.screenshare)
          return size
        }

        override fun encode(writer: ProtoWriter, value: Produce) {
          // Nested bodies are written through the child adapters with tags 1 and 3 around the
          // tag-2 audio flag.
          if (value.video != null) Video.ADAPTER.encodeWithTag(writer, 1, value.video)
          if (value.audio != false) ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.audio)
          if (value.screenshare != null) Screenshare.ADAPTER.encodeWithTag(writer, 3, value.screenshare)
          writer.writeBytes(value.unknownFields)
        }

        // Reverse order: unknown bytes, screenshare, audio, video.
        override fun encode(writer: ReverseProtoWriter, value: Produce) {
          writer.writeBytes(value.unknownFields)
          if (value.screenshare != null) Screenshare.ADAPTER.encodeWithTag(writer, 3, value.screenshare)
          if (value.audio != false) ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.audio)
          if (value.video != null) Video.ADAPTER.encodeWithTag(writer, 1, value.video)
        }

        // Each nested decode consumes only its own length-prefixed range and then returns to this
        // loop.
        override fun decode(reader: ProtoReader): Produce {
          var video: Video? = null
          var audio: Boolean = false
          var screenshare: Screenshare? = null
          val unknownFields = reader.forEachTag { tag ->
            when (tag) {
              // A second tag-1 field replaces the first Video instead of merging into it.
              1 -> video = Video.ADAPTER.decode(reader)
              2 -> audio = ProtoAdapter.BOOL.decode(reader)
              3 -> screenshare = Screenshare.ADAPTER.decode(reader)
              else -> reader.readUnknownField(tag)
            }
          }
          return Produce(
            video = video,
            audio = audio,
            screenshare = screenshare,
            unknownFields = unknownFields
          )
        }

        // Recurses into video and screenshare when present and clears this level's unknown bytes;
        // audio is kept.
        override fun redact(value: Produce): Produce = value.copy(
          video = value.video?.let(Video.ADAPTER::redact),
          screenshare = value.screenshare?.let(Screenshare.ADAPTER::redact),
          unknownFields = ByteString.EMPTY
        )
      }

      private const val serialVersionUID: Long = 0L
    }
  }

  /**
   * Three flags at tags 1 to 3, used as Chat.public_ at tag 1.
   */
  class Public(
    @field:WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#BOOL",
      label = WireField.Label.OMIT_IDENTITY,
      jsonName = "canSend"
    )
    val can_send: Boolean = false,
    @field:WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#BOOL",
      label = WireField.Label.OMIT_IDENTITY
    )
    val text: Boolean = false,
    @field:WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#BOOL",
      label = WireField.Label.OMIT_IDENTITY
    )
    val files: Boolean = false,
    unknownFields: ByteString = ByteString.EMPTY
  ) : Message<Public, Nothing>(ADAPTER, unknownFields) {
    @Deprecated(
      message = "Shouldn't be used in Kotlin",
      level = DeprecationLevel.HIDDEN
    )
    /**
     * Always throws; use the constructor.
     */
    override fun newBuilder(): Nothing = throw
        AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

    /**
     * Compares unknown bytes, then can_send, text and files.
     */
    override fun equals(other: Any?): Boolean {
      if (other === this) return true
      if (other !is Public) return false
      if (unknownFields != other.unknownFields) return false
      if (can_send != other.can_send) return false
      if (text != other.text) return false
      if (files != other.files) return false
      return true
    }

    /**
     * Three boolean terms; for example, all false adds 1237 at each of the three steps.
     */
    override fun hashCode(): Int {
      var result = hashCode
      if (result == 0) {
        result = unknownFields.hashCode()
        result = result * 37 + can_send.hashCode()
        result = result * 37 + text.hashCode()
        result = result * 37 + files.hashCode()
        hashCode = result
      }
      return result
    }

    /**
     * Always lists all three flags.
     */
    override fun toString(): String {
      val result = mutableListOf<String>()
      result += "can_send=$can_send"
      result += "text=$text"
      result += "files=$files"
      return result.joinToString(prefix = "Public{", separator = ", ", postfix = "}")
    }

    /**
     * Replaces only the flags passed in.
     */
    fun copy(
      can_send: Boolean = this.can_send,
      text: Boolean = this.text,
      files: Boolean = this.files,
      unknownFields: ByteString = this.unknownFields
    ): Public = Public(can_send, text, files, unknownFields)

    companion object {
      // Adapter registered under the PeerPreset.Public type URL.
      @JvmField
      val ADAPTER: ProtoAdapter<Public> = object : ProtoAdapter<Public>(
        FieldEncoding.LENGTH_DELIMITED,
        Public::class, 
        "type.googleapis.com/socket.PeerPreset.Public", 
        PROTO_3, 
        null, 
        "socket/preset.proto"
      ) {
        // 2 bytes per true flag, so 6 bytes of known fields at most.
        override fun encodedSize(value: Public): Int {
          var size = value.unknownFields.size
          if (value.can_send != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(1,
              value.can_send)
          if (value.text != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(2, value.text)
          if (value.files != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(3, value.files)
          return size
        }

        // Tag order 1, 2, 3, then unknown bytes.
        override fun encode(writer: ProtoWriter, value: Public) {
          if (value.can_send != false) ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.can_send)
          if (value.text != false) ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.text)
          if (value.files != false) ProtoAdapter.BOOL.encodeWithTag(writer, 3, value.files)
          writer.writeBytes(value.unknownFields)
        }

        // Reverse order 3, 2, 1 after the unknown bytes.
        override fun encode(writer: ReverseProtoWriter, value: Public) {
          writer.writeBytes(value.unknownFields)
          if (value.files != false) ProtoAdapter.BOOL.encodeWithTag(writer, 3, value.files)
          if (value.text != false) ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.text)
          if (value.can_send != false) ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.can_send)
        }

        override fun decode(reader: ProtoReader): Public {
          var can_send: Boolean = false
          var text: Boolean = false
          var files: Boolean = false
          val unknownFields = reader.forEachTag { tag ->
            when (tag) {
              1 -> can_send = ProtoAdapter.BOOL.decode(reader)
              2 -> text = ProtoAdapter.BOOL.decode(reader)
              3 -> files = ProtoAdapter.BOOL.decode(reader)
              else -> reader.readUnknownField(tag)
            }
          }
          return Public(
            can_send = can_send,
            text = text,
            files = files,
            unknownFields = unknownFields
          )
        }

        // Flags are kept; unknown bytes are dropped.
        override fun redact(value: Public): Public = value.copy(
          unknownFields = ByteString.EMPTY
        )
      }

      private const val serialVersionUID: Long = 0L
    }
  }

  /**
   * Four flags at tags 1 to 4, used as Chat.private_ at tag 2. can_send, text and files share
   * names with Public but sit at different tags here: text is 3 and files is 4.
   */
  class Private(
    @field:WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#BOOL",
      label = WireField.Label.OMIT_IDENTITY,
      jsonName = "canSend"
    )
    val can_send: Boolean = false,
    @field:WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#BOOL",
      label = WireField.Label.OMIT_IDENTITY,
      jsonName = "canReceive"
    )
    val can_receive: Boolean = false,
    @field:WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#BOOL",
      label = WireField.Label.OMIT_IDENTITY
    )
    val text: Boolean = false,
    @field:WireField(
      tag = 4,
      adapter = "com.squareup.wire.ProtoAdapter#BOOL",
      label = WireField.Label.OMIT_IDENTITY
    )
    val files: Boolean = false,
    unknownFields: ByteString = ByteString.EMPTY
  ) : Message<Private, Nothing>(ADAPTER, unknownFields) {
    @Deprecated(
      message = "Shouldn't be used in Kotlin",
      level = DeprecationLevel.HIDDEN
    )
    /**
     * Always throws AssertionError.
     */
    override fun newBuilder(): Nothing = throw
        AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

    /**
     * Checks four flags plus the unknown bytes; a Public with the same names never matches because
     * of the type check.
     */
    override fun equals(other: Any?): Boolean {
      if (other === this) return true
      if (other !is Private) return false
      if (unknownFields != other.unknownFields) return false
      if (can_send != other.can_send) return false
      if (can_receive != other.can_receive) return false
      if (text != other.text) return false
      if (files != other.files) return false
      return true
    }

    /**
     * Four boolean terms folded in tag order.
     */
    override fun hashCode(): Int {
      var result = hashCode
      if (result == 0) {
        result = unknownFields.hashCode()
        result = result * 37 + can_send.hashCode()
        result = result * 37 + can_receive.hashCode()
        result = result * 37 + text.hashCode()
        result = result * 37 + files.hashCode()
        hashCode = result
      }
      return result
    }

    /**
     * All four flags are always printed.
     */
    override fun toString(): String {
      val result = mutableListOf<String>()
      result += "can_send=$can_send"
      result += "can_receive=$can_receive"
      result += "text=$text"
      result += "files=$files"
      return result.joinToString(prefix = "Private{", separator = ", ", postfix = "}")
    }

    /**
     * Keeps unchanged flags and the unknown bytes.
     */
    fun copy(
      can_send: Boolean = this.can_send,
      can_receive: Boolean = this.can_receive,
      text: Boolean = this.text,
      files: Boolean = this.files,
      unknownFields: ByteString = this.unknownFields
    ): Private = Private(can_send, can_receive, text, files, unknownFields)

    companion object {
      // Adapter registered under the PeerPreset.Private type URL.
      @JvmField
      val ADAPTER: ProtoAdapter<Private> = object : ProtoAdapter<Private>(
        FieldEncoding.LENGTH_DELIMITED,
        Private::class, 
        "type.googleapis.com/socket.PeerPreset.Private", 
        PROTO_3, 
        null, 
        "socket/preset.proto"
      ) {
        // Up to 8 bytes of known fields, 2 per true flag; for example, can_send and files true
        // give 4.
        override fun encodedSize(value: Private): Int {
          var size = value.unknownFields.size
          if (value.can_send != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(1,
              value.can_send)
          if (value.can_receive != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(2,
              value.can_receive)
          if (value.text != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(3, value.text)
          if (value.files != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(4, value.files)
          return size
        }

        // Writes tags 1 to 4 ascending, then the unknown bytes.
        override fun encode(writer: ProtoWriter, value: Private) {
          if (value.can_send != false) ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.can_send)
          if (value.can_receive != false) ProtoAdapter.BOOL.encodeWithTag(writer, 2,
              value.can_receive)
          if (value.text != false) ProtoAdapter.BOOL.encodeWithTag(writer, 3, value.text)
          if (value.files != false) ProtoAdapter.BOOL.encodeWithTag(writer, 4, value.files)
          writer.writeBytes(value.unknownFields)
        }

        // Mirror order 4, 3, 2, 1 after the unknown bytes.
        override fun encode(writer: ReverseProtoWriter, value: Private) {
          writer.writeBytes(value.unknownFields)
          if (value.files != false) ProtoAdapter.BOOL.encodeWithTag(writer, 4, value.files)
          if (value.text != false) ProtoAdapter.BOOL.encodeWithTag(writer, 3, value.text)
          if (value.can_receive != false) ProtoAdapter.BOOL.encodeWithTag(writer, 2,
              value.can_receive)
          if (value.can_send != false) ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.can_send)
        }

        // Tag numbers here differ from Public's, so the two adapters cannot be swapped without
        // mis-assigning text and files.
        override fun decode(reader: ProtoReader): Private {
          var can_send: Boolean = false
          var can_receive: Boolean = false
          var text: Boolean = false
          var files: Boolean = false
          val unknownFields = reader.forEachTag { tag ->
            when (tag) {
              1 -> can_send = ProtoAdapter.BOOL.decode(reader)
              2 -> can_receive = ProtoAdapter.BOOL.decode(reader)
              3 -> text = ProtoAdapter.BOOL.decode(reader)
              4 -> files = ProtoAdapter.BOOL.decode(reader)
              else -> reader.readUnknownField(tag)
            }
          }
          return Private(
            can_send = can_send,
            can_receive = can_receive,
            text = text,
            files = files,
            unknownFields = unknownFields
          )
        }

        // Only the unknown bytes are cleared.
        override fun redact(value: Private): Private = value.copy(
          unknownFields = ByteString.EMPTY
        )
      }

      private const val serialVersionUID: Long = 0L
    }
  }

  /**
   * Holds the two chat permission groups: Public at tag 1 and Private at tag 2. Used as
   * Permissions.chat at tag 15. The declaredName values keep the proto field names "public" and
   * "private" for reflective and JSON use, while the Kotlin properties carry a trailing
   * underscore.
   */
  class Chat(
    @field:WireField(
      tag = 1,
      adapter = "socket.PeerPreset${'$'}Public#ADAPTER",
      label = WireField.Label.OMIT_IDENTITY,
      declaredName = "public"
    )
    val public_: Public? = null,
    @field:WireField(
      tag = 2,
      adapter = "socket.PeerPreset${'$'}Private#ADAPTER",
      label = WireField.Label.OMIT_IDENTITY,
      declaredName = "private"
    )
    val private_: Private? = null,
    unknownFields: ByteString = ByteString.EMPTY
  ) : Message<Chat, Nothing>(ADAPTER, unknownFields) {
    @Deprecated(
      message = "Shouldn't be used in Kotlin",
      level = DeprecationLevel.HIDDEN
    )
    /**
     * Always throws; build Chat with the constructor or copy.
     */
    override fun newBuilder(): Nothing = throw
        AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

    /**
     * Recurses into Public.equals and Private.equals.
     */
    override fun equals(other: Any?): Boolean {
      if (other === this) return true
      if (other !is Chat) return false
      if (unknownFields != other.unknownFields) return false
      if (public_ != other.public_) return false
      if (private_ != other.private_) return false
      return true
    }

    /**
     * Absent groups contribute 0, so Chat() hashes only its unknown bytes and two zero terms.
     */
    override fun hashCode(): Int {
      var result = hashCode
      if (result == 0) {
        result = unknownFields.hashCode()
        result = result * 37 + (public_?.hashCode() ?: 0)
        result = result * 37 + (private_?.hashCode() ?: 0)
        hashCode = result
      }
      return result
    }

    /**
     * Both members are optional, so Chat() prints "Chat{}".
     */
    override fun toString(): String {
      val result = mutableListOf<String>()
      if (public_ != null) result += "public_=$public_"
      if (private_ != null) result += "private_=$private_"
      return result.joinToString(prefix = "Chat{", separator = ", ", postfix = "}")
    }

    /**
     * Passes the existing Public and Private references through unless replaced.
     */
    fun copy(
      public_: Public? = this.public_,
      private_: Private? = this.private_,
      unknownFields: ByteString = this.unknownFields
    ): Chat = Chat(public_, private_, unknownFields)

    companion object {
      // Adapter registered under the PeerPreset.Chat type URL.
      @JvmField
      val ADAPTER: ProtoAdapter<Chat> = object : ProtoAdapter<Chat>(
        FieldEncoding.LENGTH_DELIMITED,
        Chat::class, 
        "type.googleapis.com/socket.PeerPreset.Chat", 
        PROTO_3, 
        null, 
        "socket/preset.proto"
      ) {
        // Each present group costs key, length varint and the group's body. An empty Public still
        // adds 2 bytes.
        override fun encodedSize(value: Chat): Int {
          var size = value.unknownFields.size
          if (value.public_ != null) size += Public.ADAPTER.encodedSizeWithTag(1, value.public_)
          if (value.private_ != null) size += Private.ADAPTER.encodedSizeWithTag(2, value.private_)
          return size
        }

        // public_ at tag 1 first, then private_ at tag 2, then unknown bytes.
        override fun encode(writer: ProtoWriter, value: Chat) {
          if (value.public_ != null) Public.ADAPTER.encodeWithTag(writer, 1, value.public_)
          if (value.private_ != null) Private.ADAPTER.encodeWithTag(writer, 2, value.private_)
          writer.writeBytes(value.unknownFields)
        }

        // Reverse pass writes private_ before public_ so the final order is tag 1 then tag 2.
        override fun encode(writer: ReverseProtoWriter, value: Chat) {
          writer.writeBytes(value.unknownFields)
          if (value.private_ != null) Private.ADAPTER.encodeWithTag(writer, 2, value.private_)
          if (value.public_ != null) Public.ADAPTER.encodeWithTag(writer, 1, value.public_)
        }

        // Each nested adapter reads only its own length-prefixed range.
        override fun decode(reader: ProtoReader): Chat {
          var public_: Public? = null
          var private_: Private? = null
          val unknownFields = reader.forEachTag { tag ->
            when (tag) {
              // A repeated tag 1 replaces the earlier Public.
              1 -> public_ = Public.ADAPTER.decode(reader)
              2 -> private_ = Private.ADAPTER.decode(reader)
              else -> reader.readUnknownField(tag)
            }
          }
          return Chat(
            public_ = public_,
            private_ = private_,
            unknownFields = unknownFields
          )
        }

        // Recurses into both groups and clears unknown bytes at this level.
        override fun redact(value: Chat): Chat = value.copy(
          public_ = value.public_?.let(Public.ADAPTER::redact),
          private_ = value.private_?.let(Private.ADAPTER::redact),
          unknownFields = ByteString.EMPTY
        )
      }

      private const val serialVersionUID: Long = 0L
    }
  }

  /**
   * The main permission set: 21 fields at tags 1 to 21. These are two free-form strings (view_type
   * at 1 and waiting_room_type at 11), fifteen flags, and four nested groups at tags 12 to 15.
   * Used as Preset.permissions.
   */
  class Permissions(
    @field:WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.OMIT_IDENTITY,
      jsonName = "viewType"
    )
    val view_type: String = "",
    @field:WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#BOOL",
      label = WireField.Label.OMIT_IDENTITY,
      jsonName = "acceptWaitingRequests"
    )
    val accept_waiting_requests: Boolean = false,
    @field:WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#BOOL",
      label = WireField.Label.OMIT_IDENTITY,
      jsonName = "requestProduce"
    )
    val request_produce: Boolean = false,
    @field:WireField(
      tag = 4,
      adapter = "com.squareup.wire.ProtoAdapter#BOOL",
      label = WireField.Label.OMIT_IDENTITY,
      jsonName = "canAllowParticipantAudio"
    )
    val can_allow_participant_audio: Boolean = false,
    @field:WireField(
      tag = 5,
      adapter = "com.squareup.wire.ProtoAdapter#BOOL",
      label = WireField.Label.OMIT_IDENTITY,
      jsonName = "canAllowParticipantScreensharing"
    )
    val can_allow_participant_screensharing: Boolean = false,
    @field:WireField(
      tag = 6,
      adapter = "com.squareup.wire.ProtoAdapter#BOOL",
      label = WireField.Label.OMIT_IDENTITY,
      jsonName = "canAllowParticipantVideo"
    )
    val can_allow_participant_video: Boolean = false,
    @field:WireField(
      tag = 7,
      adapter = "com.squareup.wire.ProtoAdapter#BOOL",
      label = WireField.Label.OMIT_IDENTITY,
      jsonName = "requestKickParticipant"
    )
    val request_kick_participant: Boolean = false,
    @field:WireField(
      tag = 8,
      adapter = "com.squareup.wire.ProtoAdapter#BOOL",
      label = WireField.Label.OMIT_IDENTITY,
      jsonName = "kickParticipant"
    )
    val kick_participant: Boolean = false,
    @field:WireField(
      tag = 9,
      adapter = "com.squareup.wire.ProtoAdapter#BOOL",
      label = WireField.Label.OMIT_IDENTITY,
      jsonName = "pinParticipant"
    )
    val pin_participant: Boolean = false,
    @field:WireField(
      tag = 10,
      adapter = "com.squareup.wire.ProtoAdapter#BOOL",
      label = WireField.Label.OMIT_IDENTITY,
      jsonName = "canRecord"
    )
    val can_record: Boolean = false,
    @field:WireField(
      tag = 11,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.OMIT_IDENTITY,
      jsonName = "waitingRoomType"
    )
    val waiting_room_type: String = "",
    @field:WireField(
      tag = 12,
      adapter = "socket.PeerPreset${'$'}Plugins#ADAPTER",
      label = WireField.Label.OMIT_IDENTITY
    )
    val plugins: Plugins? = null,
    @field:WireField(
      tag = 13,
      adapter = "socket.PeerPreset${'$'}Polls#ADAPTER",
      label = WireField.Label.OMIT_IDENTITY
    )
    val polls: Polls? = null,
    @field:WireField(
      tag = 14,
      adapter = "socket.PeerPreset${'$'}Produce#ADAPTER",
      label = WireField.Label.OMIT_IDENTITY
    )
    val produce: Produce? = null,
    @field:WireField(
      tag = 15,
      adapter = "socket.PeerPreset${'$'}Chat#ADAPTER",
      label = WireField.Label.OMIT_IDENTITY
    )
    val chat: Chat? = null,
    @field:WireField(
      tag = 16,
      adapter = "com.squareup.wire.ProtoAdapter#BOOL",
      label = WireField.Label.OMIT_IDENTITY
    )
    val reactions: Boolean = false,
    @field:WireField(
      tag = 17,
      adapter = "com.squareup.wire.ProtoAdapter#BOOL",
      label = WireField.Label.OMIT_IDENTITY,
      jsonName = "hiddenParticipant"
    )
    val hidden_participant: Boolean = false,
    @field:WireField(
      tag = 18,
      adapter = "com.squareup.wire.ProtoAdapter#BOOL",
      label = WireField.Label.OMIT_IDENTITY,
      jsonName = "showParticipantList"
    )
    val show_participant_list: Boolean = false,
    @field:WireField(
      tag = 19,
      adapter = "com.squareup.wire.ProtoAdapter#BOOL",
      label = WireField.Label.OMIT_IDENTITY,
      jsonName = "canChangeParticipantRole"
    )
    val can_change_participant_role: Boolean = false,
    @field:WireField(
      tag = 20,
      adapter = "com.squareup.wire.ProtoAdapter#BOOL",
      label = WireField.Label.OMIT_IDENTITY,
      jsonName = "canChangeTheme"
    )
    val can_change_theme: Boolean = false,
    @field:WireField(
      tag = 21,
      adapter = "com.squareup.wire.ProtoAdapter#BOOL",
      label = WireField.Label.OMIT_IDENTITY,
      jsonName = "canPresent"
    )
    val can_present: Boolean = false,
    unknownFields: ByteString = ByteString.EMPTY
  ) : Message<Permissions, Nothing>(ADAPTER, unknownFields) {
    @Deprecated(
      message = "Shouldn't be used in Kotlin",
      level = DeprecationLevel.HIDDEN
    )
    // Always throws; with 21 fields, use named constructor arguments or copy.
    override fun newBuilder(): Nothing = throw
        AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

    // Compares the unknown bytes and then all 21 fields; nested groups are compared recursively.
    // The first mismatch returns false.
    override fun equals(other: Any?): Boolean {
      if (other === this) return true
      if (other !is Permissions) return false
      if (unknownFields != other.unknownFields) return false
      if (view_type != other.view_type) return false
      if (accept_waiting_requests != other.accept_waiting_requests) return false
      if (request_produce != other.request_produce) return false
      if (can_allow_participant_audio != other.can_allow_participant_audio) return false
      if (can_allow_participant_screensharing != other.can_allow_participant_screensharing) return false
      if (can_allow_participant_video != other.can_allow_participant_video) return false
      if (request_kick_participant != other.request_kick_participant) return false
      if (kick_participant != other.kick_participant) return false
      if (pin_participant != other.pin_participant) return false
      if (can_record != other.can_record) return false
      if (waiting_room_type != other.waiting_room_type) return false
      if (plugins != other.plugins) return false
      if (polls != other.polls) return false
      if (produce != other.produce) return false
      if (chat != other.chat) return false
      if (reactions != other.reactions) return false
      if (hidden_participant != other.hidden_participant) return false
      if (show_participant_list != other.show_participant_list) return false
      if (can_change_participant_role != other.can_change_participant_role) return false
      if (can_change_theme != other.can_change_theme) return false
      if (can_present != other.can_present) return false
      return true
    }

    // Folds 22 terms with the multiplier 37. Int arithmetic wraps modulo 2^32 during this, and
    // equal messages still give equal hashes because the fold order is fixed.
    override fun hashCode(): Int {
      var result = hashCode
      if (result == 0) {
        result = unknownFields.hashCode()
        result = result * 37 + view_type.hashCode()
        result = result * 37 + accept_waiting_requests.hashCode()
        result = result * 37 + request_produce.hashCode()
        result = result * 37 + can_allow_participant_audio.hashCode()
        result = result * 37 + can_allow_participant_screensharing.hashCode()
        result = result * 37 + can_allow_participant_video.hashCode()
        result = result * 37 + request_kick_participant.hashCode()
        result = result * 37 + kick_participant.hashCode()
        result = result * 37 + pin_participant.hashCode()
        result = result * 37 + can_record.hashCode()
        result = result * 37 + waiting_room_type.hashCode()
        result = result * 37 + (plugins?.hashCode() ?: 0)
        result = result * 37 + (polls?.hashCode() ?: 0)
        result = result * 37 + (produce?.hashCode() ?: 0)
        result = result * 37 + (chat?.hashCode() ?: 0)
        result = result * 37 + reactions.hashCode()
        result = result * 37 + hidden_participant.hashCode()
        result = result * 37 + show_participant_list.hashCode()
        result = result * 37 + can_change_participant_role.hashCode()
        result = result * 37 + can_change_theme.hashCode()
        result = result * 37 + can_present.hashCode()
        hashCode = result
      }
      return result
    }

    // Strings are sanitized and booleans always printed, while the four nested groups appear only
    // when set, so the output length varies with which groups are present.
    override fun toString(): String {
      val result = mutableListOf<String>()
      result += "view_type=${sanitize(view_type)}"
      result += "accept_waiting_requests=$accept_waiting_requests"
      result += "request_produce=$request_produce"
      result += "can_allow_participant_audio=$can_allow_participant_audio"
      result += "can_allow_participant_screensharing=$can_allow_participant_screensharing"
      result += "can_allow_participant_video=$can_allow_participant_video"
      result += "request_kick_participant=$request_kick_participant"
      result += "kick_participant=$kick_participant"
      result += "pin_participant=$pin_participant"
      result += "can_record=$can_record"
      result += "waiting_room_type=${sanitize(waiting_room_type)}"
      if (plugins != null) result += "plugins=$plugins"
      if (polls != null) result += "polls=$polls"
      if (produce != null) result += "produce=$produce"
      if (chat != null) result += "chat=$chat"
      result += "reactions=$reactions"
      result += "hidden_participant=$hidden_participant"
      result += "show_participant_list=$show_participant_list"
      result += "can_change_participant_role=$can_change_participant_role"
      result += "can_change_theme=$can_change_theme"
      result += "can_present=$can_present"
      return result.joinToString(prefix = "Permissions{", separator = ", ", postfix = "}")
    }

    // The constructor call passes arguments by position, so their order must match the
    // constructor's parameter list exactly. Two swapped Boolean arguments would still compile and
    // silently exchange permissions.
    fun copy(
      view_type: String = this.view_type,
      accept_waiting_requests: Boolean = this.accept_waiting_requests,
      request_produce: Boolean = this.request_produce,
      can_allow_participant_audio: Boolean = this.can_allow_participant_audio,
      can_allow_participant_screensharing: Boolean = this.can_allow_participant_screensharing,
      can_allow_participant_video: Boolean = this.can_allow_participant_video,
      request_kick_participant: Boolean = this.request_kick_participant,
      kick_participant: Boolean = this.kick_participant,
      pin_participant: Boolean = this.pin_participant,
      can_record: Boolean = this.can_record,
      waiting_room_type: String = this.waiting_room_type,
      plugins: Plugins? = this.plugins,
      polls: Polls? = this.polls,
      produce: Produce? = this.produce,
      chat: Chat? = this.chat,
      reactions: Boolean = this.reactions,
      hidden_participant: Boolean = this.hidden_participant,
      show_participant_list: Boolean = this.show_participant_list,
      can_change_participant_role: Boolean = this.can_change_participant_role,
      can_change_theme: Boolean = this.can_change_theme,
      can_present: Boolean = this.can_present,
      unknownFields: ByteString = this.unknownFields
    ): Permissions = Permissions(view_type, accept_waiting_requests, request_produce,
        can_allow_participant_audio, can_allow_participant_screensharing,
        can_allow_participant_video, request_kick_participant, kick_participant, pin_participant,
        can_record, waiting_room_type, plugins, polls, produce, chat, reactions,
        hidden_participant, show_participant_list, can_change_participant_role, can_change_theme,
        can_present, unknownFields)

    companion object {
      // Adapter registered under the PeerPreset.Permissions type URL.
      @JvmField
      val ADAPTER: ProtoAdapter<Permissions> = object : ProtoAdapter<Permissions>(
        FieldEncoding.LENGTH_DELIMITED,
        Permissions::class, 
        "type.googleapis.com/socket.PeerPreset.Permissions", 
        PROTO_3, 
        null, 
        "socket/preset.proto"
      ) {
        // A field key is (tag << 3) | wire type as a varint. Tags 1 to 15 fit in one key byte, but
        // tag 16 gives 128 and needs two. So a true flag at tags 16 to 21 costs 3 bytes against 2
        // for tags 2 to 10. With all fifteen flags true: 9 × 2 + 6 × 3 = 36 bytes.
        override fun encodedSize(value: Permissions): Int {
          var size = value.unknownFields.size
          if (value.view_type != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1,
              value.view_type)
          if (value.accept_waiting_requests != false) size +=
              ProtoAdapter.BOOL.encodedSizeWithTag(2, value.accept_waiting_requests)
          if (value.request_produce != false) size +=
              ProtoAdapter.BOOL.encodedSizeWithTag(3, value.request_produce)
          if (value.can_allow_participant_audio != false) size +=
              ProtoAdapter.BOOL.encodedSizeWithTag(4, value.can_allow_participant_audio)
          if (value.can_allow_participant_screensharing != false) size +=
              ProtoAdapter.BOOL.encodedSizeWithTag(5, value.can_allow_participant_screensharing)
          if (value.can_allow_participant_video != false) size +=
              ProtoAdapter.BOOL.encodedSizeWithTag(6, value.can_allow_participant_video)
          if (value.request_kick_participant != false) size +=
              ProtoAdapter.BOOL.encodedSizeWithTag(7, value.request_kick_participant)
          if (value.kick_participant != false) size +=
              ProtoAdapter.BOOL.encodedSizeWithTag(8, value.kick_participant)
          if (value.pin_participant != false) size +=
              ProtoAdapter.BOOL.encodedSizeWithTag(9, value.pin_participant)
          if (value.can_record != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(10,
              value.can_record)
          // Strings cost key, length varint and UTF-8 bytes; for example, a 4-character ASCII
          // waiting_room_type adds 6 bytes.
          if (value.waiting_room_type != "") size +=
              ProtoAdapter.STRING.encodedSizeWithTag(11, value.waiting_room_type)
          // The four nested groups are sized through their own adapters; present but empty groups
          // still add 2 bytes each.
          if (value.plugins != null) size += Plugins.ADAPTER.encodedSizeWithTag(12, value.plugins)
          if (value.polls != null) size += Polls.ADAPTER.encodedSizeWithTag(13, value.polls)
          if (value.produce != null) size += Produce.ADAPTER.encodedSizeWithTag(14, value.produce)
          if (value.chat != null) size += Chat.ADAPTER.encodedSizeWithTag(15, value.chat)
          // From tag 16 on, each key is two bytes, as worked above.
          if (value.reactions != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(16,
              value.reactions)
          if (value.hidden_participant != false) size +=
              ProtoAdapter.BOOL.encodedSizeWithTag(17, value.hidden_participant)
          if (value.show_participant_list != false) size +=
              ProtoAdapter.BOOL.encodedSizeWithTag(18, value.show_participant_list)
          if (value.can_change_participant_role != false) size +=
              ProtoAdapter.BOOL.encodedSizeWithTag(19, value.can_change_participant_role)
          if (value.can_change_theme != false) size +=
              ProtoAdapter.BOOL.encodedSizeWithTag(20, value.can_change_theme)
          if (value.can_present != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(21,
              value.can_present)
          return size
        }

        // Writes every non-default field in ascending tag order 1 to 21, then the unknown bytes.
        // Its skip conditions must stay identical to encodedSize.
        override fun encode(writer: ProtoWriter, value: Permissions) {
          if (value.view_type != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.view_type)
          if (value.accept_waiting_requests != false) ProtoAdapter.BOOL.encodeWithTag(writer, 2,
              value.accept_waiting_requests)
          if (value.request_produce != false) ProtoAdapter.BOOL.encodeWithTag(writer, 3,
              value.request_produce)
          if (value.can_allow_participant_audio != false) ProtoAdapter.BOOL.encodeWithTag(writer, 4,
              value.can_allow_participant_audio)
          if (value.can_allow_participant_screensharing != false) ProtoAdapter.BOOL.encodeWithTag(writer, 5,
              value.can_allow_participant_screensharing)
          if (value.can_allow_participant_video != false) ProtoAdapter.BOOL.encodeWithTag(writer, 6,
              value.can_allow_participant_video)
          if (value.request_kick_participant != false) ProtoAdapter.BOOL.encodeWithTag(writer, 7,
              value.request_kick_participant)
          if (value.kick_participant != false) ProtoAdapter.BOOL.encodeWithTag(writer, 8,
              value.kick_participant)
          if (value.pin_participant != false) ProtoAdapter.BOOL.encodeWithTag(writer, 9,
              value.pin_participant)
          if (value.can_record != false) ProtoAdapter.BOOL.encodeWithTag(writer, 10,
              value.can_record)
          if (value.waiting_room_type != "") ProtoAdapter.STRING.encodeWithTag(writer, 11,
              value.waiting_room_type)
          // Nested groups are written with tags 12 to 15, between waiting_room_type and reactions,
          // keeping tag order.
          if (value.plugins != null) Plugins.ADAPTER.encodeWithTag(writer, 12, value.plugins)
          if (value.polls != null) Polls.ADAPTER.encodeWithTag(writer, 13, value.polls)
          if (value.produce != null) Produce.ADAPTER.encodeWithTag(writer, 14, value.produce)
          if (value.chat != null) Chat.ADAPTER.encodeWithTag(writer, 15, value.chat)
          if (value.reactions != false) ProtoAdapter.BOOL.encodeWithTag(writer, 16, value.reactions)
          if (value.hidden_participant != false) ProtoAdapter.BOOL.encodeWithTag(writer, 17,
              value.hidden_participant)
          if (value.show_participant_list != false) ProtoAdapter.BOOL.encodeWithTag(writer, 18,
              value.show_participant_list)
          if (value.can_change_participant_role != false) ProtoAdapter.BOOL.encodeWithTag(writer, 19,
              value.can_change_participant_role)
          if (value.can_change_theme != false) ProtoAdapter.BOOL.encodeWithTag(writer, 20,
              value.can_change_theme)
          if (value.can_present != false) ProtoAdapter.BOOL.encodeWithTag(writer, 21,
              value.can_present)
          // Unknown bytes go last, after tag 21.
          writer.writeBytes(value.unknownFields)
        }

        // Exact mirror of the forward method: unknown bytes, then tags 21 down to 1. Adding a
        // field means inserting it at the matching mirrored spot here, in encode and in
        // encodedSize.
        override fun encode(writer: ReverseProtoWriter, value: Permissions) {
          writer.writeBytes(value.unknownFields)
          if (value.can_present != false) ProtoAdapter.BOOL.encodeWithTag(writer, 21,
              value.can_present)
          if (value.can_change_theme != false) ProtoAdapter.BOOL.encodeWithTag(writer, 20,
              value.can_change_theme)
          if (value.can_change_participant_role != false) ProtoAdapter.BOOL.encodeWithTag(writer, 19,
              value.can_change_participant_role)
          if (value.show_participant_list != false) ProtoAdapter.BOOL.encodeWithTag(writer, 18,
              value.show_participant_list)
          if (value.hidden_participant != false) ProtoAdapter.BOOL.encodeWithTag(writer, 17,
              value.hidden_participant)
          if (value.reactions != false) ProtoAdapter.BOOL.encodeWithTag(writer, 16, value.reactions)
          // Nested groups are written in order 15, 14, 13, 12 in this reverse pass.
          if (value.chat != null) Chat.ADAPTER.encodeWithTag(writer, 15, value.chat)
          if (value.produce != null) Produce.ADAPTER.encodeWithTag(writer, 14, value.produce)
          if (value.polls != null) Polls.ADAPTER.encodeWithTag(writer, 13, value.polls)
          if (value.plugins != null) Plugins.ADAPTER.encodeWithTag(writer, 12, value.plugins)
          if (value.waiting_room_type != "") ProtoAdapter.STRING.encodeWithTag(writer, 11,
              value.waiting_room_type)
          if (value.can_record != false) ProtoAdapter.BOOL.encodeWithTag(writer, 10,
              value.can_record)
          if (value.pin_participant != false) ProtoAdapter.BOOL.encodeWithTag(writer, 9,
              value.pin_participant)
          if (value.kick_participant != false) ProtoAdapter.BOOL.encodeWithTag(writer, 8,
              value.kick_participant)
          if (value.request_kick_participant != false) ProtoAdapter.BOOL.encodeWithTag(writer, 7,
              value.request_kick_participant)
          if (value.can_allow_participant_video != false) ProtoAdapter.BOOL.encodeWithTag(writer, 6,
              value.can_allow_participant_video)
          if (value.can_allow_participant_screensharing != false) ProtoAdapter.BOOL.encodeWithTag(writer, 5,
              value.can_allow_participant_screensharing)
          if (value.can_allow_participant_audio != false) ProtoAdapter.BOOL.encodeWithTag(writer, 4,
              value.can_allow_participant_audio)
          if (value.request_produce != false) ProtoAdapter.BOOL.encodeWithTag(writer, 3,
              value.request_produce)
          if (value.accept_waiting_requests != false) ProtoAdapter.BOOL.encodeWithTag(writer, 2,
              value.accept_waiting_requests)
          if (value.view_type != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.view_type)
        }

        // All 21 locals start at their defaults, so a sender that omits fields, or does not know
        // newer tags, produces false, "" or null for them.
        override fun decode(reader: ProtoReader): Permissions {
          var view_type: String = ""
          var accept_waiting_requests: Boolean = false
          var request_produce: Boolean = false
          var can_allow_participant_audio: Boolean = false
          var can_allow_participant_screensharing: Boolean = false
          var can_allow_participant_video: Boolean = false
          var request_kick_participant: Boolean = false
          var kick_participant: Boolean = false
          var pin_participant: Boolean = false
          var can_record: Boolean = false
          var waiting_room_type: String = ""
          var plugins: Plugins? = null
          var polls: Polls? = null
          var produce: Produce? = null
          var chat: Chat? = null
          var reactions: Boolean = false
          var hidden_participant: Boolean = false
          var show_participant_list: Boolean = false
          var can_change_participant_role: Boolean = false
          var can_change_theme: Boolean = false
          var can_present: Boolean = false
          val unknownFields = reader.forEachTag { tag ->
            when (tag) {
              // Each branch assigns; a tag seen twice keeps its last value.
              1 -> view_type = ProtoAdapter.STRING.decode(reader)
              2 -> accept_waiting_requests = ProtoAdapter.BOOL.decode(reader)
              3 -> request_produce = ProtoAdapter.BOOL.decode(reader)
              4 -> can_allow_participant_audio = ProtoAdapter.BOOL.decode(reader)
              5 -> can_allow_participant_screensharing = ProtoAdapter.BOOL.decode(reader)
              6 -> can_allow_participant_video = ProtoAdapter.BOOL.decode(reader)
              7 -> request_kick_participant = ProtoAdapter.BOOL.decode(reader)
              8 -> kick_participant = ProtoAdapter.BOOL.decode(reader)
              9 -> pin_participant = ProtoAdapter.BOOL.decode(reader)
              10 -> can_record = ProtoAdapter.BOOL.decode(reader)
              11 -> waiting_room_type = ProtoAdapter.STRING.decode(reader)
              // Nested groups decode through their own adapters, and a repeated tag replaces the
              // earlier group.
              12 -> plugins = Plugins.ADAPTER.decode(reader)
              13 -> polls = Polls.ADAPTER.decode(reader)
              14 -> produce = Produce.ADAPTER.decode(reader)
              15 -> chat = Chat.ADAPTER.decode(reader)
              16 -> reactions = ProtoAdapter.BOOL.decode(reader)
              17 -> hidden_participant = ProtoAdapter.BOOL.decode(reader)
              18 -> show_participant_list = ProtoAdapter.BOOL.decode(reader)
              19 -> can_change_participant_role = ProtoAdapter.BOOL.decode(reader)
              20 -> can_change_theme = ProtoAdapter.BOOL.decode(reader)
              21 -> can_present = ProtoAdapter.BOOL.decode(reader)
              else -> reader.readUnknownField(tag)
            }
          }
          // Named arguments make the construction independent of the order in which tags arrived.
          return Permissions(
            view_type = view_type,
            accept_waiting_requests = accept_waiting_requests,
            request_produce = request_produce,
            can_allow_participant_audio = can_allow_participant_audio,
            can_allow_participant_screensharing = can_allow_participant_screensharing,
            can_allow_participant_video = can_allow_participant_video,
            request_kick_participant = request_kick_participant,
            kick_participant = kick_participant,
            pin_participant = pin_participant,
            can_record = can_record,
            waiting_room_type = waiting_room_type,
            plugins = plugins,
            polls = polls,
            produce = produce,
            chat = chat,
            reactions = reactions,
            hidden_participant = hidden_participant,
            show_participant_list = show_participant_list,
            can_change_participant_role = can_change_participant_role,
            can_change_theme = can_change_theme,
            can_present = can_present,
            unknownFields = unknownFields
          )
        }

        // Strings and flags are kept; each present nested group is redacted recursively, and this
        // level's unknown bytes are cleared.
        override fun redact(value: Permissions): Permissions = value.copy(
          plugins = value.plugins?.let(Plugins.ADAPTER::redact),
          polls = value.polls?.let(Polls.ADAPTER::redact),
          produce = value.produce?.let(Produce.ADAPTER::redact),
          chat = value.chat?.let(Chat.ADAPTER::redact),
          unknownFields = ByteString.EMPTY
        )
      }

      private const val serialVersionUID: Long = 0L
    }
  }

  /**
   * A preset record with permissions at tag 1 and two strings, version at tag 3 and preset_name at
   * tag 4. No field uses tag 2, so any tag-2 data is kept in unknownFields and written back after
   * the known fields.
   */
  class Preset(
    @field:WireField(
      tag = 1,
      adapter = "socket.PeerPreset${'$'}Permissions#ADAPTER",
      label = WireField.Label.OMIT_IDENTITY
    )
    val permissions: Permissions? = null,
    @field:WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.OMIT_IDENTITY
    )
    val version: String = "",
    @field:WireField(
      tag = 4,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.OMIT_IDENTITY,
      jsonName = "presetName"
    )
    val preset_name: String = "",
    unknownFields: ByteString = ByteString.EMPTY
  ) : Message<Preset, Nothing>(ADAPTER, unknownFields) {
    @Deprecated(
      message = "Shouldn't be used in Kotlin",
      level = DeprecationLevel.HIDDEN
    )
    /**
     * Always throws AssertionError.
     */
    override fun newBuilder(): Nothing = throw
        AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

    /**
     * Recurses into Permissions.equals, then compares both strings.
     */
    override fun equals(other: Any?): Boolean {
      if (other === this) return true
      if (other !is Preset) return false
      if (unknownFields != other.unknownFields) return false
      if (permissions != other.permissions) return false
      if (version != other.version) return false
      if (preset_name != other.preset_name) return false
      return true
    }

    /**
     * permissions contributes 0 when absent, followed by the two string hashes.
     */
    override fun hashCode(): Int {
      var result = hashCode
      if (result == 0) {
        result = unknownFields.hashCode()
        result = result * 37 + (permissions?.hashCode() ?: 0)
        result = result * 37 + version.hashCode()
        result = result * 37 + preset_name.hashCode()
        hashCode = result
      }
      return result
    }

    /**
     * permissions is printed only when set; both strings always appear, sanitized.
     */
    override fun toString(): String {
      val result = mutableListOf<String>()
      if (permissions != null) result += "permissions=$permissions"
      result += "version=${sanitize(version)}"
      result += "preset_name=${sanitize(preset_name)}"
      return result.joinToString(prefix = "Preset{", separator = ", ", postfix = "}")
    }

    /**
     * Keeps the existing Permissions reference unless one is passed in.
     */
    fun copy(
      permissions: Permissions? = this.permissions,
      version: String = this.version,
      preset_name: String = this.preset_name,
      unknownFields: ByteString = this.unknownFields
    ): Preset = Preset(permissions, version, preset_name, unknownFields)

    companion object {
      // Adapter registered under the PeerPreset.Preset type URL.
      @JvmField
      val ADAPTER: ProtoAdapter<Preset> = object : ProtoAdapter<Preset>(
        FieldEncoding.LENGTH_DELIMITED,
        Preset::class, 
        "type.googleapis.com/socket.PeerPreset.Preset", 
        PROTO_3, 
        null, 
        "socket/preset.proto"
      ) {
        // Worked example: version "1", an empty preset_name and no permissions give 1 key + 1
        // length + 1 char = 3 bytes.
        override fun encodedSize(value: Preset): Int {
          var size = value.unknownFields.size
          if (value.permissions != null) size +=
              Permissions.ADAPTER.encodedSizeWithTag(1, value.permissions)
          if (value.version != "") size += ProtoAdapter.STRING.encodedSizeWithTag(3, value.version)
          if (value.preset_name != "") size += ProtoAdapter.STRING.encodedSizeWithTag(4,
              value.preset_name)
          return size
        }

        // Tag order 1, 3, 4, then unknown bytes, which include any tag-2 field read earlier.
        override fun encode(writer: ProtoWriter, value: Preset) {
          if (value.permissions != null) Permissions.ADAPTER.encodeWithTag(writer, 1,
              value.permissions)
          if (value.version != "") ProtoAdapter.STRING.encodeWithTag(writer, 3, value.version)
          if (value.preset_name != "") ProtoAdapter.STRING.encodeWithTag(writer, 4,
              value.preset_name)
          writer.writeBytes(value.unknownFields)
        }

        // Reverse pass: unknown bytes, tag 4, tag 3, tag 1, so a passed-through tag-2 field still
        // ends up after tag 4.
        override fun encode(writer: ReverseProtoWriter, value: Preset) {
          writer.writeBytes(value.unknownFields)
          if (value.preset_name != "") ProtoAdapter.STRING.encodeWithTag(writer, 4,
              value.preset_name)
          if (value.version != "") ProtoAdapter.STRING.encodeWithTag(writer, 3, value.version)
          if (value.permissions != null) Permissions.ADAPTER.encodeWithTag(writer, 1,
              value.permissions)
        }

        // Tag 2 and any other undeclared tag fall to readUnknownField and are returned in
        // unknownFields.
        override fun decode(reader: ProtoReader): Preset {
          var permissions: Permissions? = null
          var version: String = ""
          var preset_name: String = ""
          val unknownFields = reader.forEachTag { tag ->
            when (tag) {
              1 -> permissions = Permissions.ADAPTER.decode(reader)
              3 -> version = ProtoAdapter.STRING.decode(reader)
              4 -> preset_name = ProtoAdapter.STRING.decode(reader)
              else -> reader.readUnknownField(tag)
            }
          }
          return Preset(
            permissions = permissions,
            version = version,
            preset_name = preset_name,
            unknownFields = unknownFields
          )
        }

        // Recurses into permissions and drops unknown bytes, including any tag-2 data.
        override fun redact(value: Preset): Preset = value.copy(
          permissions = value.permissions?.let(Permissions.ADAPTER::redact),
          unknownFields = ByteString.EMPTY
        )
      }

      private const val serialVersionUID: Long = 0L
    }
  }

  /**
   * Thin wrapper holding one optional Preset at tag 1, carried by PeerPreset.data_ at tag 3.
   */
  class Data(
    @field:WireField(
      tag = 1,
      adapter = "socket.PeerPreset${'$'}Preset#ADAPTER",
      label = WireField.Label.OMIT_IDENTITY
    )
    val preset: Preset? = null,
    unknownFields: ByteString = ByteString.EMPTY
  ) : Message<Data, Nothing>(ADAPTER, unknownFields) {
    @Deprecated(
      message = "Shouldn't be used in Kotlin",
      level = DeprecationLevel.HIDDEN
    )
    /**
     * Always throws; build Data with the constructor or copy.
     */
    override fun newBuilder(): Nothing = throw
        AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

    /**
     * Equality depends on the unknown bytes and, recursively, on the whole Preset tree.
     */
    override fun equals(other: Any?): Boolean {
      if (other === this) return true
      if (other !is Data) return false
      if (unknownFields != other.unknownFields) return false
      if (preset != other.preset) return false
      return true
    }

    /**
     * Two terms: the unknown bytes' hash and the Preset's hash, or 0 when there is no Preset.
     */
    override fun hashCode(): Int {
      var result = hashCode
      if (result == 0) {
        result = unknownFields.hashCode()
        result = result * 37 + (preset?.hashCode() ?: 0)
        hashCode = result
      }
      return result
    }

    /**
     * Data() prints "Data{}" because its only field is optional.
     */
    override fun toString(): String {
      val result = mutableListOf<String>()
      if (preset != null) result += "preset=$preset"
      return result.joinToString(prefix = "Data{", separator = ", ", postfix = "}")
    }

    /**
     * Passes the same Preset reference through unless a new one is given.
     */
    fun copy(preset: Preset? = this.preset, unknownFields: ByteString = this.unknownFields): Data =
        Data(preset, unknownFields)

    companion object {
      // Adapter registered under the PeerPreset.Data type URL.
      @JvmField
      val ADAPTER: ProtoAdapter<Data> = object : ProtoAdapter<Data>(
        FieldEncoding.LENGTH_DELIMITED,
        Data::class, 
        "type.googleapis.com/socket.PeerPreset.Data", 
        PROTO_3, 
        null, 
        "socket/preset.proto"
      ) {
        // Worked example: wrapping the 3-byte Preset from the Preset sizing example gives 1 + 1 +
        // 3 = 5 bytes, and a PeerPreset holding only that Data is 1 + 1 + 5 = 7 bytes.
        override fun encodedSize(value: Data): Int {
          var size = value.unknownFields.size
          if (value.preset != null) size += Preset.ADAPTER.encodedSizeWithTag(1, value.preset)
          return size
        }

        // Writes the Preset at tag 1, then unknown bytes.
        override fun encode(writer: ProtoWriter, value: Data) {
          if (value.preset != null) Preset.ADAPTER.encodeWithTag(writer, 1, value.preset)
          writer.writeBytes(value.unknownFields)
        }

        // Reverse pass with only one known field: unknown bytes first so they land after the
        // Preset.
        override fun encode(writer: ReverseProtoWriter, value: Data) {
          writer.writeBytes(value.unknownFields)
          if (value.preset != null) Preset.ADAPTER.encodeWithTag(writer, 1, value.preset)
        }

        // Without tag 1, preset stays null.
        override fun decode(reader: ProtoReader): Data {
          var preset: Preset? = null
          val unknownFields = reader.forEachTag { tag ->
            when (tag) {
              // A repeated tag 1 replaces the earlier Preset rather than merging.
              1 -> preset = Preset.ADAPTER.decode(reader)
              else -> reader.readUnknownField(tag)
            }
          }
          return Data(
            preset = preset,
            unknownFields = unknownFields
          )
        }

        // Redacts the Preset subtree and clears this level's unknown bytes. Redacting the root
        // reaches this method through PeerPreset's redact.
        override fun redact(value: Data): Data = value.copy(
          preset = value.preset?.let(Preset.ADAPTER::redact),
          unknownFields = ByteString.EMPTY
        )
      }

      // Serialization id for Data, fixed like the others in this file.
      private const val serialVersionUID: Long = 0L
    }
  }
}
