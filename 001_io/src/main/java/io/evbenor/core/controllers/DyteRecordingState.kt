/*
 * Recording lifecycle with four stages that convert to and from lowercase strings. toMap wraps the
 * string in a single-entry map under the key "state".
 */
package io.evbenor.core.controllers

enum class DyteRecordingState {
    IDLE, STARTING, RECORDING, STOPPING;

    companion object {
        /**
         * Matching is exact and case-sensitive. For example, "recording" gives RECORDING.
         */
        fun fromMap(stage: String): DyteRecordingState {
            when (stage) {
                "idle" -> {
                    return IDLE
                }
                "recording" -> {
                    return RECORDING
                }
                "starting" -> {
                    return STARTING
                }
                "stopping" -> {
                    return STOPPING
                }
            }
            // Any string not matched above, such as "Recording" or "paused", falls back to IDLE
            // instead of throwing.
            return IDLE
        }
    }

    /**
     * Gives the inverse of fromMap. For example, STOPPING gives {"state": "stopping"}, and passing
     * that value back returns STOPPING.
     */
    fun toMap(): Map<String, String> {
        val strState = when (this) {
            IDLE -> {
                "idle"
            }
            STARTING -> {
                "starting"
            }
            RECORDING -> {
                "recording"
            }
            STOPPING -> {
                "stopping"
            }
        }
        val map = HashMap<String, String>()
        map["state"] = strState
        return map
    }
}
