/*
 * One process-wide mutable list, shared by every caller that adds middlewares.
 */
package io.evbenor.core.media

/** The middlewares DyteUserMediaImpl runs, in order, on every camera frame. */
internal object DyteVideoMiddlewares {
    val videoMiddlewares = mutableListOf<DyteAndroidVideoMiddleware>()
}
