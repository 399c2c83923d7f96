/*
 * Pauses the given hive consumer by calling its pause method directly.
 */
package io.evbenor.core.media

import io.evbenor.media.hive.HiveConsumer

internal suspend inline fun pauseHiveConsumer(consumer: HiveConsumer) {
    consumer.pause()
}
