/*
 * Serializable log entry whose status can change while its message, time text and severity stay
 * fixed.
 */
package io.evbenor.core.observability

import kotlinx.serialization.Serializable

@Serializable
data class DyteLog(
  val id: Int,
  val message: String,
  val loggedAt: String,
  var status: LogStatus,
  val logSeverity: LogSeverity
)
