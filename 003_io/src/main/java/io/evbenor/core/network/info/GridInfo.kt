/*
 * Holds the most participants a grid page may show.
 */
package io.evbenor.core.network.info

data class GridInfo(
    val maxParticipantsPerPage: Int
)
