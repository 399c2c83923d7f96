/*
 * Lowercase constants, serialized by name as log, warn and error.
 */
package io.evbenor.core.observability

import kotlinx.serialization.Serializable

@Serializable
enum class LogSeverity {
    log,
    warn,
    error,
}
