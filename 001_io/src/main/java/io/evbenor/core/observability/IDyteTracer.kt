/*
 * Contract for opening and closing named timing spans and reading them back.
 */
package io.evbenor.core.observability

interface IDyteTracer {
    val traces: List<DyteTrace>
    fun startTrace(id: String)
    fun endTrace(id: String)
}
