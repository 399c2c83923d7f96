/*
 * An immutable permission set whose defaults leave recording, spotlight and stage off; toMap
 * flattens it into plain values.
 */
package io.evbenor.core.network.info

import io.evbenor.core.models.DyteMediaPermission

/**
 * Permissions outside media, host, chat, plugins and polls; stageAccess is the strongest media
 * permission the preset grants.
 */
data class MiscellaneousPermissions(
    val canEditDisplayName: Boolean,
    val hiddenParticipant: Boolean,
    val recorder: Boolean = false,
    val recorderType: RecorderType = RecorderType.NONE,
    val canSpotlight: Boolean = false,
    val stageEnabled: Boolean = false,
    val stageAccess: DyteMediaPermission = DyteMediaPermission.NOT_ALLOWED,
) {
    /**
     * Enums become their names, so RecorderType.NONE becomes "NONE"; hashMapOf keeps no key order.
     */
    fun toMap(): Map<String, Any> {
        return hashMapOf(
            "canEditDisplayName" to canEditDisplayName,
            "hiddenParticipant" to hiddenParticipant,
            "recorder" to recorder,
            "recorderType" to recorderType.name,
            "canSpotlight" to canSpotlight,
            "stageEnabled" to stageEnabled,
            "stageAccess" to stageAccess.name,
        )
    }
}
