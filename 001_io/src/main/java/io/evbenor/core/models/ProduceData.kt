/*
 * Bundles transport id, media kind, RTP parameters and nullable app data as strings.
 */
package io.evbenor.core.models

data class ProduceData(
  val transportId: String,
  val kind: String,
  val rtpParameters: String,
  val appData: String?,
)
