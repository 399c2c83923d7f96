/*
 * Serialized by constant name, exactly as each is spelled here.
 */
package io.evbenor.core.observability

import kotlinx.serialization.Serializable

/** Where a log stands in the upload: waiting, in an upload, or uploaded. */
@Serializable
enum class LogStatus {
    NONE,
    PROCESSIGN,
    PUSHED,
}
