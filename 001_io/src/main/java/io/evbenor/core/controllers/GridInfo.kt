/*
 * Snapshot of grid paging: the page count, the current page and whether moving forward or back is
 * allowed.
 */
package io.evbenor.core.controllers

data class GridInfo(
    val pageCount: Int,
    val currentPageNumber: Int,
    val isNextPagePossible: Boolean,
    val isPreviousPagePossible: Boolean
) {

    /**
     * Each map key is exactly the property name, and all four values are non-null.
     */
    fun toMap(): Map<String, Any> {
        val args = HashMap<String, Any>()
        args["pageCount"] = pageCount
        args["currentPageNumber"] = currentPageNumber
        args["isNextPagePossible"] = isNextPagePossible
        args["isPreviousPagePossible"] = isPreviousPagePossible
        return args
    }
}
