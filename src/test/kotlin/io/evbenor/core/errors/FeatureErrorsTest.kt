/*
 * Checks error objects from three feature families against fixed codes, printed names and
 * messages, then checks how dispatchResult turns a Result into callback arguments. The order of
 * the error list matters: the first six are poll errors, the next two plugin errors and the last
 * three recording errors.
 */
package io.evbenor.core.errors

import io.evbenor.core.Result
import io.evbenor.core.plugins.PluginError
import io.evbenor.core.polls.PollsError
import io.evbenor.core.recording.RecordingError
import io.evbenor.core.recording.RecordingErrorUtils
import io.evbenor.core.utils.CoroutineUtils.dispatchResult
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Poll, plugin and recording errors: a code range per family, a name per subclass, and how they reach callbacks. */
@RunWith(RobolectricTestRunner::class)
class FeatureErrorsTest {
    @Test
    fun eachErrorHasItsFamilyCodeAndPrintsItsOwnName() {
        val errors: List<Pair<DyteError, String>> = listOf(
            PollsError.CreatePollNotAllowed() to "CreatePollNotAllowed",
            PollsError.QuestionIsEmpty() to "QuestionIsEmpty",
            PollsError.MinimumOptionRequired() to "MinimumOptionRequired",
            PollsError.OptionIsEmpty() to "OptionIsEmpty",
            PollsError.VotePollNotAllowed() to "VotePollNotAllowed",
            PollsError.InvalidPollId() to "InvalidPollId",
            PluginError.PermissionDenied("no") to "PermissionDenied",
            PluginError.NotActive to "NotActive",
            RecordingError.PermissionDenied to "PermissionDenied",
            RecordingError.OperationFailed("x") to "OperationFailed",
            RecordingError.RecordingNotFound to "RecordingNotFound",
        )
        // Poll errors are numbered from 5000 in list order, CreatePollNotAllowed at 5000 through
        // InvalidPollId at 5005.
        assertEquals((5000..5005).toList(), errors.take(6).map { it.first.code })
        // Plugin errors take 6000 and 6001 and recording errors 7000 to 7002; reordering or
        // inserting entries in the list breaks these checks.
        assertEquals(listOf(6000, 6001, 7000, 7001, 7002), errors.drop(6).map { it.first.code })
        for ((error, name) in errors) {
            // PermissionDenied appears in both the plugin and the recording family, so only the
            // printed prefix is compared, not the family.
            assertTrue(error.toString(), error.toString().startsWith(name))
        }
        // For MinimumOptionRequired only the ending of the message is fixed.
        assertTrue(PollsError.MinimumOptionRequired().message.endsWith("greater than 2"))
    }

    @Test
    fun recordingMessageFollowsTheCodeUnlessGiven() {
        assertEquals("Record permission is not given on preset editor.", RecordingError.PermissionDenied.message)
        assertEquals("There is no recording in progress.", RecordingError.RecordingNotFound.message)
        assertEquals("stop failed", RecordingError.OperationFailed("stop failed").message)
        // getErrorString looks the text up by number: 5000 gives the generic failure message.
        assertEquals("Failed to execute operation.", RecordingErrorUtils.getErrorString(5000))
    }

    @Test
    fun dispatchedResultGivesNullErrorOnSuccessOnly() = runBlocking {
        val seen = mutableListOf<Pair<String?, DyteError?>>()
        // join waits for the dispatched callback, so seen is filled before the assertions read it.
        dispatchResult(Result.Success("ok")) { v: String?, e: DyteError? -> seen += v to e }.join()
        dispatchResult(Result.Failure(PluginError.NotActive)) { v: String?, e: DyteError? -> seen += v to e }.join()
        var unitError: DyteError? = PluginError.NotActive
        // For Unit results the callback gets only the error; the variable starts non-null, so the
        // assertion proves that success writes null.
        dispatchResult(Result.Success(Unit)) { e: DyteError? -> unitError = e }.join()
        assertEquals("ok" to null, seen[0])
        assertNull(seen[1].first)
        assertSame(PluginError.NotActive, seen[1].second)
        assertNull(unitError)
    }
}
