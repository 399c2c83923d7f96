/*
 * Answers capability questions from the participant's preset permissions. Every check except the
 * max video count returns a Boolean.
 */
package io.evbenor.core.controllers

import io.evbenor.core.network.info.ParticipantPermissions

internal interface IPresetController {
    val permissions: ParticipantPermissions

    fun canPublishVideo(): Boolean

    fun canPublishAudio(): Boolean

    fun canCreatePoll(): Boolean

    fun canViewPoll(): Boolean

    fun canVoteOnPoll(): Boolean

    fun canSendChatText(): Boolean

    fun canSendChatFile(): Boolean

    fun closePlugins(): Boolean

    fun canStartPlugins(): Boolean

    /**
     * An Int limit rather than a yes or no flag.
     */
    fun getMaxVideoCount(): Int

    fun canRecord(): Boolean

    fun canDoParticipantHostControls(): Boolean
}
