/*
 * Carries one failure as a numeric code, a message and optional extra data. Every constructor sets
 * all three fields. The enum-based constructors copy the entry's code and take either the given
 * message or the entry's description. Only the primary constructor accepts userInfo.
 */
package io.evbenor.core

class DyteError {
    // different values use PresetEditorErrorCodes, MeetingErrorCodes, SelfErrorCodes enum
    val code: Int

    val message: String

    val userInfo: Map<String, Any>?

    constructor(
        code: Int,
        message: String,
        userInfo: Map<String, Any>? = null
    ) {
        this.code = code
        this.message = message
        this.userInfo = userInfo
    }

    /**
     * SocketErrorCode has no description, so this constructor requires the caller to supply a
     * message.
     */
    constructor(socketErrorCode: SocketErrorCode, message: String) {
        this.code = socketErrorCode.code
        this.message = message
        this.userInfo = null
    }

    constructor(errorCode: PresetEditorErrorCodes) {
        this.code = errorCode.code
        this.message = errorCode.description
        this.userInfo = null
    }

    constructor(errorCode: PresetEditorErrorCodes, message: String) {
        this.code = errorCode.code
        this.message = message
        this.userInfo = null
    }

    constructor(errorCode: HostControlErrorCodes) {
        this.code = errorCode.code
        this.message = errorCode.description
        this.userInfo = null
    }

    constructor(errorCode: HostControlErrorCodes, message: String) {
        this.code = errorCode.code
        this.message = message
        this.userInfo = null
    }

    /**
     * MeetingErrorCodes has only this form, so its description is always the message.
     */
    constructor(errorCode: MeetingErrorCodes) {
        this.code = errorCode.code
        this.message = errorCode.description
        this.userInfo = null
    }

    /**
     * A null message falls back to the description. For example, Audio_Not_Allowed with null
     * yields code 2002 and "User not allowed to produce audio".
     */
    constructor(errorCode: SelfErrorCodes, message: String? = null) {
        this.code = errorCode.code
        this.message = message ?: errorCode.description
        this.userInfo = null
    }
    
    /**
     * Uses the same fallback as the SelfErrorCodes constructor. For example, Rate_Limit_Breached
     * with no message gives 5005 and "Message rate limit breached".
     */
    constructor(errorCode: ChatErrorCodes, message: String? = null) {
        this.code = errorCode.code
        this.message = message ?: errorCode.description
        this.userInfo = null
    }

}
