/*
 * Lists chat failure reasons, each pairing a numeric code with a default message that DyteError
 * adopts when its chat constructor receives no message.
 */
package io.evbenor.core

enum class ChatErrorCodes(val code: Int, val description: String) {
    Chat_Not_Supported(5000, "Permission denied"),
    Chat_Files_Not_Supported(5001, "Permission denied"),

    Character_Limit_Exceeded(5003, "Character Limit Exceeded"),
    Invalid_Argument(5004, "Argument passed for Chat operation is invalid"),
    Rate_Limit_Breached(5005, "Message rate limit breached"),
    Upload_Failed(5006, "Failed to upload file");

    companion object {
        /**
         * Kept on the companion so the key is reachable without picking any enum entry.
         */
        const val KEY_SECONDS_UNTIL_RESET = "dytechat_seconds_until_reset"
    }
}
