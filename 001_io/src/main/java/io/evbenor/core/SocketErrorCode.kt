/*
 * Socket failure codes without descriptions, so DyteError requires a message alongside them.
 */
package io.evbenor.core

enum class SocketErrorCode(val code: Int) {
    Get_Socket_Response_Timeout(12),
    Get_Socket_Response_Is_Null(13)
}
