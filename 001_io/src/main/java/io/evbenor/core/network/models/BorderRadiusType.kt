/*
 * Maps four border-radius strings in serialized JSON onto enum constants.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class BorderRadiusType {
    @SerialName("rounded")
    ROUNDED,

    @SerialName("sharp")
    SHARP,

    /**
     * The wire spelling is hyphenated, unlike the constant name.
     */
    @SerialName("extra-rounded")
    EXTRA_ROUNDED,

    @SerialName("circular")
    CIRCULAR,
}
