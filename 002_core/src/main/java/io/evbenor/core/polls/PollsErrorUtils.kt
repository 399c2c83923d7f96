/*
 * Holds the numeric codes, user-facing messages and display names for PollsError, acting as its
 * ErrorStringProvider. Each PollsError subclass reads its code and message from here when it is
 * constructed. The inherited errorToString is what PollsError.toString calls, and
 * getErrorClassName supplies a fixed name per subclass.
 */
package io.evbenor.core.polls

import io.evbenor.core.errors.ErrorStringProvider

object PollsErrorUtils : ErrorStringProvider<PollsError>() {
    /**
     * Codes run from 5000 to 5005, and each one is used by exactly one PollsError subclass, so a
     * new error needs an unused number.
     */
    internal const val ERR_CODE_CREATE_POLL_PERMISSION_DENIED = 5000
    internal const val ERR_CODE_INPUT_POLL_QUESTION_BLANK = 5001
    internal const val ERR_CODE_POLL_OPTIONS_NOT_ENOUGH = 5002
    internal const val ERR_CODE_POLL_OPTION_BLANK = 5003
    internal const val ERR_CODE_CANNOT_VOTE_POLL = 5004
    internal const val ERR_CODE_POLL_ID_INVALID = 5005

    internal const val minimumOptionRequired = 2

    /**
     * A getter rebuilds the string on each read, interpolating the constant above.
     */
    internal val pollMinimumOptionRequiredMessage: String
        get() = "Poll must contain the options/choices greater than $minimumOptionRequired"

    internal val inputPollQuestionCannotBeBlankMessage: String
        get() = "Poll question can't be blank or empty"

    internal val cannotVoteMessage: String
        get() = "You are not allowed to vote on poll, Please check your permissions"

    internal val pollIdShouldBeValidMessage: String
        get() = "Passed pollId is Invalid"

    internal val cannotCreatePollMessage: String
        get() = "You are not allowed to create poll, Please check your permissions"

    internal val optionCannotBeBlankMessage: String
        get() = "Poll options/choices can't be blank or empty"

    /**
     * This uses literal names rather than reflection. All six subclasses are matched, so a newly
     * added subclass falls to "PollsError" unless a branch is added here.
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
