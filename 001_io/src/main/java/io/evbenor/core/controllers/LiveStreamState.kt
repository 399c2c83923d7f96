/*
 * Lists live stream lifecycle states. Each converts to a lowercase string under the key state, and
 * fromMap parses such a string back.
 */
package io.evbenor.core.controllers

enum class LiveStreamState {
    NONE,
    STARTING,
    STARTED,
    STOPPING,
    STOPPED,
    ERRORED;


    /**
     * Returns a one-entry map, for example STARTED gives {state=started}.
     */
    fun toMap(): Map<String, String> {
        val strState = when (this) {
            NONE -> "none"
            STARTING -> "starting"
            STARTED -> "started"
            STOPPING -> "stopping"
            STOPPED -> "stopped"
            ERRORED -> "errored"
        }

        val map: HashMap<String, String> = hashMapOf()
        map["state"] = strState
        return map
    }

    companion object {
        /**
         * Takes the bare string, not a map, and falls back to NONE for unknown text, for example
         * "paused" gives NONE.
         */
        fun fromMap(stage: String): LiveStreamState {
            return when (stage) {
                "started" -> STARTED
                "stopped" -> STOPPED
                "errored" -> ERRORED
                "none" -> NONE
                "starting" -> STARTING
                "stopping" -> STOPPING
                else -> NONE
            }
        }
    }
}
