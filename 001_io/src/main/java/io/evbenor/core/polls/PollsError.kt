/*
 * Poll errors each bind one fixed code from PollsErrorUtils to a message built by a getter there,
 * and toString hands formatting to that object. Every case is a class with no arguments, so each
 * construction makes a new instance.
 */
package io.evbenor.core.polls

import io.evbenor.core.errors.DyteError

sealed class PollsError(override val code: Int, override val message: String) : DyteError {

    class CreatePollNotAllowed :
        PollsError(
            code = PollsErrorUtils.ERR_CODE_CREATE_POLL_PERMISSION_DENIED,
            message = PollsErrorUtils.getCannotCreatePollMessage()
        )

    class QuestionIsEmpty :
        PollsError(
            code = PollsErrorUtils.ERR_CODE_INPUT_POLL_QUESTION_BLANK,
            message = PollsErrorUtils.getInputPollQuestionCannotBeBlankMessage()
        )

    /**
     * The message embeds PollsErrorUtils.minimumOptionRequired, so changing that constant changes
     * this text too.
     */
    class MinimumOptionRequired :
        PollsError(
            code = PollsErrorUtils.ERR_CODE_POLL_OPTIONS_NOT_ENOUGH,
            message = PollsErrorUtils.getPollMinimumOptionRequiredMessage()
        )

    class OptionIsEmpty :
        PollsError(
            code = PollsErrorUtils.ERR_CODE_POLL_OPTION_BLANK,
            message = PollsErrorUtils.getOptionCannotBeBlankMessage()
        )

    class VotePollNotAllowed :
        PollsError(
            code = PollsErrorUtils.ERR_CODE_CANNOT_VOTE_POLL,
            message = PollsErrorUtils.getCannotVoteMessage()
        )

    class InvalidPollId :
        PollsError(
            code = PollsErrorUtils.ERR_CODE_POLL_ID_INVALID,
            message = PollsErrorUtils.getPollIdShouldBeValidMessage()
        )

    /**
     * The class name in the output comes from PollsErrorUtils.getErrorClassName.
     */
    override fun toString(): String {
        return PollsErrorUtils.errorToString(this)
    }
}
