/*
 * Holds one named timing span; endedAt stays -1 until the span is ended.
 */
package io.evbenor.core.observability

data class DyteTrace(
  val id: String,
  val startedAt: Long,
  var endedAt: Long = -1,
  var isProcessed: Boolean = false
)
