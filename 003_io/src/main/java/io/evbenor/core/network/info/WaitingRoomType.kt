/*
 * Enumerates four named waiting-room modes; no behaviour is attached here.
 */
package io.evbenor.core.network.info

enum class WaitingRoomType {
    SKIP,
    ON_ACCEPT,
    SKIP_ON_ACCEPT,
    SKIP_ON_PRIVILEGED_USER_ENTRY
}
