/*
 * Tracks meeting initialisation: not begun, in progress, succeeded or failed.
 */
package io.evbenor.core.models

enum class DyteMeetingState {
    NotInitialised,
    InitStarted,
    InitCompleted,
    InitFailed,
}
