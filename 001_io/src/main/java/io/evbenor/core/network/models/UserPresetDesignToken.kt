/*
 * Serializable holder for border, spacing, theme and color settings.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only the border and spacing fields use snake_case wire keys; theme and colors keep their
 * property names.
 */
@Serializable
data class UserPresetDesignToken(
    @SerialName("border_radius") val borderRadius: BorderRadiusType,
    @SerialName("border_width") val borderWidth: BorderWidthType,
    @SerialName("spacing_base") val spacingBase: Int,

    val theme: String,
    val colors: UserPresetDesignColors
)
