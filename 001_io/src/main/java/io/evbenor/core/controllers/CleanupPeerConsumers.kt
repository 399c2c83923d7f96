/*
 * Private extension on HiveController that hands a participant's consumer cleanup to hiveUtils.
 */
package io.evbenor.core.controllers

private suspend fun HiveController.cleanupPeerConsumers(participantId: String) {
    hiveUtils.cleanupConsumers(participantId)
}
