/*
 * Plain holder for four nullable strings; nothing here checks them.
 */
package io.evbenor.core.models

data class ProduceData(
    val transportId: String?,
    val kind: String?,
    val rtpParameters: String?,
    val appData: String?
)
