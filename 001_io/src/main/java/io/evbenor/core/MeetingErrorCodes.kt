/*
 * Enumerates failures during meeting setup and joining. DyteError's constructor for these takes no
 * message, so the description here is what it reports.
 */
package io.evbenor.core

enum class MeetingErrorCodes(val code: Int, val description: String) {
    Invalid_Auth_Token(1000, "Invalid auth token"),
    Meeting_Init_Failed(1002, "Failed to initialize meeting"),
    Invalid_Base_Url(1003, "Invalid base url"),
    Join_Room_Failed(1005, "Failed to join room"),
    Unauthorised_Participant(
        1006,
        "Unauthorised participant. Please check the auth-token."
    ),
    Inactive_Meeting(
        1007,
        "Meeting is INACTIVE, cannot join."
    ),
    Unknown_Error(4000, "Something went wrong");
}
