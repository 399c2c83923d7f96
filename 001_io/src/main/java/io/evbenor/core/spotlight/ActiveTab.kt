/*
 * Holds a tab's id, its ActiveTabType, and the owning user id.
 */
package io.evbenor.core.spotlight

import io.evbenor.core.models.ActiveTabType

data class ActiveTab(val id: String, val type: ActiveTabType, val userId: String)
