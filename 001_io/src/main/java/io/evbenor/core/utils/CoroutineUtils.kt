/*
 * Hands an already-computed Result to a callback inside a coroutine launched on the receiver
 * scope, returning that Job.
 */
package io.evbenor.core.utils

import io.evbenor.core.Result
import io.evbenor.core.errors.DyteError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

object CoroutineUtils {
    fun <ErrorT : DyteError> CoroutineScope.dispatchResult(
        result: Result<Unit, ErrorT>,
        onResult: (ErrorT?) -> Unit
    ): Job {
        return launch {
            // Success passes a null error, so callers read null as success.
            when (result) {
                is Result.Success -> onResult(null)
                is Result.Failure -> onResult(result.value)
            }
        }
    }

    fun <SuccessT, ErrorT : DyteError> CoroutineScope.dispatchResult(
        result: Result<SuccessT, ErrorT>,
        onResult: (SuccessT?, ErrorT?) -> Unit
    ): Job {
        return launch {
            // Whichever side did not occur is passed as null.
            when (result) {
                is Result.Success -> onResult(result.value, null)
                is Result.Failure -> onResult(null, result.value)
            }
        }
    }
}
