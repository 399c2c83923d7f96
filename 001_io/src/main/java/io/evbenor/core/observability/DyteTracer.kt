/*
 * Keeps an in-memory list of named traces timed by the platform clock; startTrace opens a trace
 * once per id and endTrace stamps its end time.
 */
package io.evbenor.core.observability

import io.evbenor.core.controllers.IControllerContainer

class DyteTracer(private val controllerContainer: IControllerContainer) : IDyteTracer {
  private val _traces = ArrayList<DyteTrace>()

  override val traces: List<DyteTrace>
    get() = _traces

  private val currentTime: Long get() = controllerContainer.platformUtilsProvider.platformUtils.getCurrentTime()

  override fun startTrace(id: String) {
    // A repeated id is ignored, so the first start time is kept.
    if (_traces.none { it.id == id }) {
      _traces.add(DyteTrace(id, currentTime))
    }
  }

  override fun endTrace(id: String) {
    // Unknown ids do nothing; ending the same id again overwrites the earlier end time.
    _traces.firstOrNull {
      it.id == id
    }?.endedAt = currentTime
  }
}
