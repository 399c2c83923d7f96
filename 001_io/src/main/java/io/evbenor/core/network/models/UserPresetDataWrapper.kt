/*
 * Optional wrappers nest down to the v1 grid setting, read as
 * data.preset.theme.grid.multi.maxVideoCount; a null at any level means the value is absent.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

/**
 * The v1 preset answer; every level may be absent, and the permission builders decide what a gap
 * means.
 */
@Serializable
data class UserPresetDataWrapper(val data: UserPresetData? = null)

@Serializable
data class UserPresetData(val preset: UserPreset? = null)

@Serializable
data class UserPreset(
    val presetName: String? = null,
    val theme: UserPresetTheme? = null,
    val permissions: UserPresetPermissionsModel? = null,
)

@Serializable
data class UserPresetTheme(val grid: UserPresetGrid? = null)

@Serializable
data class UserPresetGrid(val multi: UserPresetGridMulti? = null)

@Serializable
data class UserPresetGridMulti(val maxVideoCount: Int? = null)
