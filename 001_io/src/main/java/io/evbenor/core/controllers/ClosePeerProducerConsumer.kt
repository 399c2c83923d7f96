/*
 * Closes one consumer through hiveUtils; a null id makes this a no-op.
 */
package io.evbenor.core.controllers

private suspend fun HiveController.closePeerProducerConsumer(consumerId: String?) {
    if (consumerId == null) return
    hiveUtils.closeConsumer(consumerId, null)
}
