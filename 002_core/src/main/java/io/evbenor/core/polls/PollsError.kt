/*
 * Defines the poll-related errors as a sealed hierarchy of DyteError values. Each subclass takes a
 * fixed code and message from PollsErrorUtils, so instances carry no state of their own. Printing
 * any of them is delegated to PollsErrorUtils.
 */
package io.evbenor.core.polls

import io.evbenor.core.errors.DyteError

sealed class PollsError(
    override val code: Int,
    override val message: String,
) : DyteError {
    /**
     * Formatting lives in PollsErrorUtils, so every subclass prints through one shared routine
     * instead of the data-like default.
     */
    override fun toString(): String {
        return PollsErrorUtils.errorToString(this)
    }

    class CreatePollNotAllowed : PollsError(
        message = PollsErrorUtils.cannotCreatePollMessage,
        code = PollsErrorUtils.ERR_CODE_CREATE_POLL_PERMISSION_DENIED,
    )

    class VotePollNotAllowed : PollsError(
        message = PollsErrorUtils.cannotVoteMessage,
        code = PollsErrorUtils.ERR_CODE_CANNOT_VOTE_POLL,
    )

    class QuestionIsEmpty : PollsError(
        message = PollsErrorUtils.inputPollQuestionCannotBeBlankMessage,
        code = PollsErrorUtils.ERR_CODE_INPUT_POLL_QUESTION_BLANK,
    )

    class OptionIsEmpty : PollsError(
        message = PollsErrorUtils.optionCannotBeBlankMessage,
        code = PollsErrorUtils.ERR_CODE_POLL_OPTION_BLANK,
    )

    /**
     * The message embeds minimumOptionRequired, which is 2 here, so users read "greater than 2".
     */
    class MinimumOptionRequired : PollsError(
        message = PollsErrorUtils.pollMinimumOptionRequiredMessage,
        code = PollsErrorUtils.ERR_CODE_POLL_OPTIONS_NOT_ENOUGH,
    )

    class InvalidPollId : PollsError(
        message = PollsErrorUtils.pollIdShouldBeValidMessage,
        code = PollsErrorUtils.ERR_CODE_POLL_ID_INVALID,
    )
}
