package io.evbenor.core.media

import android.graphics.Bitmap

import java.nio.ByteBuffer

/**
 * Raw ARGB_8888 pixel data of a single video frame.
 */
class DyteVideoFrame(
    val byteArray: ByteArray,
) {

    /**
     * Width and height are shared by all frames. toBitmap uses them, not the byte count. They
     * default to 1280x720 until a camera frame sets them.
     */
    companion object {
        internal var FRAME_HEIGHT: Int = 720
        internal var FRAME_WIDTH: Int = 1280

        /**
         * Create a Dyte video frame from bitmap.
         * @param[bitmap] the bitmap source to create the dyte frame from.
         * @return Dyte video frame created from the bitmap source.
         */
        fun fromBitmap(bitmap: Bitmap): DyteVideoFrame {
            //Ownership of bitmap is borrowed, it is the caller's responsibility to clean up itself
            val bBuffer = ByteBuffer.allocate(bitmap.byteCount)
            // In ARGB_8888 a 1280x720 bitmap fills 1280*720*4 = 3,686,400 bytes.
            bitmap.copyPixelsToBuffer(bBuffer)
            return fromByteBuffer(bBuffer)
        }

        fun fromByteBuffer(byteBuffer: ByteBuffer): DyteVideoFrame {
            // array() needs a heap-backed buffer, so direct buffers throw here.
            val bs = byteBuffer.array()
            return DyteVideoFrame(bs)
        }

        fun fromByteArray(byteArray: ByteArray): DyteVideoFrame {
            return DyteVideoFrame(byteArray)
        }
    }

    fun toBitmap(): Bitmap {
        val bitmap = Bitmap.createBitmap(
            /* width = */ FRAME_WIDTH,
            /* height = */ FRAME_HEIGHT,
            /* config = */ Bitmap.Config.ARGB_8888,
        )
        // The byte array must hold at least width*height*4 bytes, or this throws.
        bitmap.copyPixelsFromBuffer(toByteBuffer())
        return bitmap
    }

    fun toByteBuffer(): ByteBuffer {
        // wrap shares the array, so writes through the buffer change this frame.
        return ByteBuffer.wrap(byteArray)
    }

}
