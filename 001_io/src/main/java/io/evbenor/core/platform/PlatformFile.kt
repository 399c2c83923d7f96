/*
 * Holds a file's name, bytes, size and optional MIME type as a value object.
 */
package io.evbenor.core.platform

/**
 * A data class's generated equals and hashCode would compare the ByteArray by reference, so both
 * are overridden to use the array's contents.
 */
data class PlatformFile(val name: String, val content: ByteArray, val size: Long, val mimeType: String?) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || this::class != other::class) return false

        other as PlatformFile

        if (name != other.name) return false
        // compare array contents, not references
        if (!content.contentEquals(other.content)) return false
        if (size != other.size) return false
        if (mimeType != other.mimeType) return false

        return true
    }

    /**
     * Combines the fields in the same order that equals checks them, using multiplier 31, so equal
     * files hash equally; a null mimeType contributes 0.
     */
    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + content.contentHashCode()
        result = 31 * result + size.hashCode()
        result = 31 * result + (mimeType?.hashCode() ?: 0)
        return result
    }
}
