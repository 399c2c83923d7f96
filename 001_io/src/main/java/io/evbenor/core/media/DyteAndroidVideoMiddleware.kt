/*
 * Single hook that takes each video frame and returns a frame or null.
 */
package io.evbenor.core.media

interface DyteAndroidVideoMiddleware {
    fun onVideoFrame(videoFrame: DyteVideoFrame): DyteVideoFrame?
}
