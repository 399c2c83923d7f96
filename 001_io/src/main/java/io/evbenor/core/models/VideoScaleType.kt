/*
 * Names two ways to scale video to its view: fit or fill.
 */
package io.evbenor.core.models

enum class VideoScaleType {
    SCALE_ASPECT_FIT, SCALE_ASPECT_FILL,
}
