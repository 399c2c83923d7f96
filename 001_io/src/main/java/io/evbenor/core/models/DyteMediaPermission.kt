/*
 * Lists whether media access is allowed, not allowed, or can still be requested.
 */
package io.evbenor.core.models

enum class DyteMediaPermission {
    ALLOWED,
    NOT_ALLOWED,
    CAN_REQUEST
}
