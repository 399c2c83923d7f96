/*
 * Holds a grid's pagination state and flattens it into a string-keyed map whose keys repeat the
 * property names.
 */
package io.evbenor.core.controllers

data class GridPagesInfo (val pageCount:Int, val currentPageNumber:Int, val isNextPagePossible:Boolean, val isPreviousPagePossible:Boolean, val shouldShowPaginator:Boolean) {
    fun toMap():Map<String,Any> {
        // A new HashMap is built on each call, so changes to one result never reach another.
        val args:HashMap<String,Any> =  HashMap<String,Any>()
        args.put("pageCount",pageCount)
        args.put("currentPageNumber",currentPageNumber)
        args.put("isNextPagePossible",isNextPagePossible)
        args.put("isPreviousPagePossible",isPreviousPagePossible)
        args.put("shouldShowPaginator",shouldShowPaginator)

        return args
    }
}
