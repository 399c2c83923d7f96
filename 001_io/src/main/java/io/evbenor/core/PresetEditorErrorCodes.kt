/*
 * Enumerates recording failures with codes 12 to 17. Each entry gives DyteError its code and,
 * unless a message is passed alongside, its text.
 */
package io.evbenor.core

enum class PresetEditorErrorCodes(val code: Int, val description: String) {
    Record_Permission_Not_Given(
        12, "Record permission is not given on preset editor."
    ),
    Recording_Start_Exception(13, "Failed to start recording"),
    Recording_Pause_Exception(14, "Failed to pause recording"),
    Recording_Resume_Exception(15, "Failed to resume recording"),
    Recording_Stop_Exception(16, "Failed to stop recording"),

    No_Active_Recording_Found(17, "There is no active recording is in progress")
}
