/*
 * Enumerates why the local user cannot produce audio or video. The reasons cover meeting support,
 * user permission and platform permission, with audio and video entries paired.
 */
package io.evbenor.core

enum class SelfErrorCodes(val code: Int, val description: String) {
    Audio_Prod_Not_Supported(2000, "Current meeting does not support audio production"),
    Video_Prod_Not_Supported(2001, "Current meeting does not support video production"),
    Audio_Not_Allowed(2002, "User not allowed to produce audio"),
    Video_Not_Allowed(2003, "User not allowed to produce video"),
    Audio_Not_Permitted(2004, "User does not have platform permission produce audio"),
    Video_Not_Permitted(2005, "User does not have platform permission produce video")
}
