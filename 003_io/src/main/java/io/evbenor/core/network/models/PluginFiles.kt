/*
 * Carries two string arrays handled by kotlinx.serialization, where the exclude array may be null.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

@Serializable
data class PluginFiles(
    val include: Array<String>,
    val exclude: Array<String>?
)
