/*
 * Declares the current user's preset: a SelfPermissions value, an optional design token, Boolean
 * checks for each capability, and maxVideoCount. Because designToken is nullable, callers must
 * handle its absence.
 */
package io.evbenor.core.controllers

import io.evbenor.core.network.models.UserPresetDesignToken
import io.evbenor.core.network.info.SelfPermissions

interface IPresetController {

    val permissions: SelfPermissions

    val designToken: UserPresetDesignToken?

    fun canPublishVideo(): Boolean

    fun canPublishAudio(): Boolean

    fun canCreatePoll(): Boolean

    fun canViewPoll(): Boolean

    fun canVoteOnPoll(): Boolean

    fun canSendChatText(): Boolean

    fun canSendChatFile(): Boolean

    /**
     * Returns a Boolean like the capability checks around it, despite having a name that does not
     * start with "can".
     */
    fun closePlugins() : Boolean

    fun canStartPlugins() : Boolean

    val maxVideoCount : Int

    fun canRecord(): Boolean

    fun canDoParticipantHostControls(): Boolean
}
