/*
 * Closes a HiveProducer from a coroutine by calling its close method with null.
 */
package io.evbenor.core.media

import io.evbenor.media.hive.HiveProducer

internal suspend fun HiveProducer.closeProducer() {
    this.close(null)
}
