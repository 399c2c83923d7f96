/*
 * Answers questions about what the local participant may do, using the preset in the participant
 * info and reading it again on every call. Poll, plugin, chat, recording and host-control checks
 * return preset flags directly. Publishing audio or video also asks the stage controller.
 */
package io.evbenor.core.controllers

import io.evbenor.core.network.info.ParticipantInfo
import io.evbenor.core.models.DyteMediaPermission
import io.evbenor.core.network.info.SelfPermissions
import io.evbenor.core.network.models.UserPresetDesignToken

class PresetController(
    private val participantInfo: ParticipantInfo,
    controllerContainer: IControllerContainer
) :
    BaseController(controllerContainer), IPresetController {
    override val permissions: SelfPermissions
        get() = participantInfo.presetInfo.selfPermissions

    /**
     * Neither preset answer carries a design token.
     */
    override val designToken: UserPresetDesignToken? = null

    override fun init() {

    }

    /**
     * CAN_REQUEST media may be published once a request to present is accepted.
     */
    override fun canPublishVideo(): Boolean =
        canPublish(participantInfo.presetInfo.permissions.mediaPermissions.video.permission)

    /**
     * Audio reads its permission value directly, while video reads it from a nested video entry.
     */
    override fun canPublishAudio(): Boolean =
        canPublish(participantInfo.presetInfo.permissions.mediaPermissions.audioPermission)

    /**
     * ALLOWED always permits publishing. CAN_REQUEST permits it only while the stage controller
     * reports presenting, and any other value denies it.
     */
    private fun canPublish(permission: DyteMediaPermission) = permission == DyteMediaPermission.ALLOWED ||
        (permission == DyteMediaPermission.CAN_REQUEST && controllerContainer.stageController.isPresenting())

    override fun canCreatePoll(): Boolean =
        participantInfo.presetInfo.permissions.pollPermissions.canCreate

    override fun canViewPoll(): Boolean =
        participantInfo.presetInfo.permissions.pollPermissions.canView

    override fun canVoteOnPoll() =
        participantInfo.presetInfo.permissions.pollPermissions.canVote

    /**
     * Only reports the preset's close permission; no plugin is closed here.
     */
    override fun closePlugins() =
        participantInfo.presetInfo.permissions.pluginPermissions.canClose

    override fun canStartPlugins() =
        participantInfo.presetInfo.permissions.pluginPermissions.canStart

    /**
     * Taken from the grid's limit on participants per page.
     */
    override val maxVideoCount get() =
        participantInfo.presetInfo.gridInfo.maxParticipantsPerPage

    override fun canRecord() =
        participantInfo.presetInfo.permissions.hostPermissions.canStartRecording

    override fun canSendChatText() =
        participantInfo.presetInfo.permissions.chatPermission.canSend

    override fun canSendChatFile() =
        participantInfo.presetInfo.permissions.chatPermission.canSendFiles

    /**
     * True when any one of the four host flags is set, so a preset that can only pin participants
     * still passes.
     */
    override fun canDoParticipantHostControls(): Boolean =
        participantInfo.presetInfo.permissions.hostPermissions.canDisableParticipantAudio ||
                participantInfo.presetInfo.permissions.hostPermissions.canDisableParticipantVideo ||
                participantInfo.presetInfo.permissions.hostPermissions.canKickParticipant ||
                participantInfo.presetInfo.permissions.hostPermissions.canPinParticipant
}
