/*
 * Passes the producer, its type and its disconnect callback straight through to the hive's
 * handleProducer.
 */
package io.evbenor.core.media

import io.evbenor.media.hive.HiveProducer

internal suspend inline fun DyteHive.createProducerBody(
  producerType: ProducerType,
  producer: HiveProducer,
  noinline onDisconnect: () -> Unit
) {
  this.handleProducer(
    producerType = producerType,
    producer = producer,
    onDisconnect = onDisconnect
  )
}
