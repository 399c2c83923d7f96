/*
 * Subclasses supply only the class name. errorToString then builds a string such as Name(code=3,
 * message=Not found).
 */
package io.evbenor.core.errors

/**
 * Formats a family of errors one way, naming each error by the class name its provider gives.
 */
abstract class ErrorStringProvider<T : DyteError> {
    abstract fun getErrorClassName(error: T): String

    fun errorToString(error: T): String =
        "${getErrorClassName(error)}(code=${error.code}, message=${error.message})"
}
