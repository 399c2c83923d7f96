/*
 * Names the two media room kinds. The enum carries no data or behaviour.
 */
package io.evbenor.core.network.info

enum class DyteMediaRoomType {
    MEDIA_SOUP,
    HIVE
}
