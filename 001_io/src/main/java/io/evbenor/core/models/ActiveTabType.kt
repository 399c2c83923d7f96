/*
 * Names the two kinds an active tab can be: screenshare or plugin.
 */
package io.evbenor.core.models

enum class ActiveTabType {
    SCREENSHARE, PLUGIN,
}
