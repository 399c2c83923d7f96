/*
 * Keeps the poll error codes, numbered 5000 to 5005, and the text builders that PollsError cases
 * call when constructed, plus the class-name mapping used when an error is formatted.
 */
package io.evbenor.core.polls

import io.evbenor.core.errors.ErrorStringProvider

internal object PollsErrorUtils : ErrorStringProvider<PollsError>() {
    /**
     * There is one code for each PollsError case, each matching one message getter below.
     */
    internal const val ERR_CODE_CREATE_POLL_PERMISSION_DENIED = 5000
    internal const val ERR_CODE_INPUT_POLL_QUESTION_BLANK = 5001
    internal const val ERR_CODE_POLL_OPTIONS_NOT_ENOUGH = 5002
    internal const val ERR_CODE_POLL_OPTION_BLANK = 5003
    internal const val ERR_CODE_CANNOT_VOTE_POLL = 5004
    internal const val ERR_CODE_POLL_ID_INVALID = 5005

    /**
     * Interpolated into the minimum-option message, which with 2 reads "Poll must contain the
     * options/choices greater than 2".
     */
    internal const val minimumOptionRequired = 2

    internal fun getPollMinimumOptionRequiredMessage() =
        "Poll must contain the options/choices greater than $minimumOptionRequired"

    internal fun getInputPollQuestionCannotBeBlankMessage() = "Poll question can't be blank or empty"

    internal fun getOptionCannotBeBlankMessage() = "Poll options/choices can't be blank or empty"

    internal fun getCannotVoteMessage() =
        "You are not allowed to vote on poll, Please check your permissions"

    internal fun getCannotCreatePollMessage() =
        "You are not allowed to create poll, Please check your permissions"

    internal fun getPollIdShouldBeValidMessage() = "Passed pollId is Invalid"

    /**
     * Every poll case is a class, so each branch needs an is check rather than equality; a
     * subclass not listed here is named PollsError.
     */
    override fun getErrorClassName(error: PollsError): String {
        return when (error) {
            is PollsError.CreatePollNotAllowed -> "CreatePollNotAllowed"
            is PollsError.VotePollNotAllowed -> "VotePollNotAllowed"
            is PollsError.QuestionIsEmpty -> "QuestionIsEmpty"
            is PollsError.OptionIsEmpty -> "OptionIsEmpty"
            is PollsError.MinimumOptionRequired -> "MinimumOptionRequired"
            is PollsError.InvalidPollId -> "InvalidPollId"
            else -> "PollsError"
        }
    }
}
