/*
 * Holds a grid's paging state and can turn it into a map keyed by property name.
 */
package io.evbenor.core.controllers

data class GridInfo(
        val pageCount: Int,
        val currentPageNumber: Int,
        val isNextPagePossible: Boolean,
        val isPreviousPagePossible: Boolean,
        val shouldShowPaginator: Boolean,
        val maxVideoCountPerPage: Int
) {
    fun toMap(): Map<String, Any> {
        // The map gets five entries, one per paging field except maxVideoCountPerPage, with values
        // boxed as Any.
        val args: HashMap<String, Any> = HashMap()
        args["pageCount"] = pageCount
        args["currentPageNumber"] = currentPageNumber
        args["isNextPagePossible"] = isNextPagePossible
        args["isPreviousPagePossible"] = isPreviousPagePossible
        args["shouldShowPaginator"] = shouldShowPaginator
        return args
    }
}
