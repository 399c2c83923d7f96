package io.evbenor.core.network.info

import io.evbenor.core.network.models.ParticipantPreset
import io.evbenor.core.network.models.PluginConfig
import io.evbenor.core.network.models.UserPresetDataWrapper

/**
 * Class which holds the permissions for plugins
 *
 * @property canClose This is a parameter specifying whether the plugin can be closed.
 * @property canStart This is a parameter specifying whether the plugin can be started.
 * @property canEditAcl This is a parameter specifying whether the ACL for plugins can be
 * edited or not.
 */
data class PluginPermissions(
    val canClose: Boolean,
    val canStart: Boolean,
    val canEditAcl: Boolean,
    val config: Map<String, PluginConfig> = emptyMap(),
) {
    val canLaunch get() = canStart

    fun toMap(): Map<String, Any> {
        return hashMapOf(
            "canClose" to canClose,
            "canStart" to canStart,
            "canEditAcl" to canEditAcl,
        )
    }

    companion object {
        /**
         * Throws IllegalArgumentException when data, preset or permissions is null; individual
         * flags default to false.
         */
        fun getPluginPermissionsFromV1(userPresetData: UserPresetDataWrapper): PluginPermissions {
            return userPresetData.data?.preset?.permissions?.let {
                // A missing plugins block turns every flag off, but a missing permissions block
                // throws instead of defaulting.
                PluginPermissions(
                    canClose = it.plugins?.canClose ?: false,
                    canStart = it.plugins?.canStart ?: false,
                    canEditAcl = it.plugins?.canEditAcl ?: false
                )
            } ?: throw IllegalArgumentException("not sufficient data to build plugins permissions from v1 api")
        }

        /**
         * The V2 preset exposes no ACL editing flag, so canEditAcl is always false for V2 users.
         */
        fun getPluginPermissionsFromV2(participantPreset: ParticipantPreset): PluginPermissions {
            return PluginPermissions(
                canClose = participantPreset.permissions.plugins.canClose,
                canStart = participantPreset.permissions.plugins.canStart,
                canEditAcl = false,
                config = participantPreset.permissions.plugins.config
            )
        }
    }
}
