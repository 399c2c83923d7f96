/*
 * Four wait-list states; a self participant starts at NONE.
 */
package io.evbenor.core.models

enum class WaitListStatus {
    NONE,
    WAITING,
    ACCEPTED,
    REJECTED
}
