// Stand-in for androidx.core's ContextCompat (its registry, Google's Maven, is out of reach): the permission check.
package androidx.core.content

import android.content.Context

object ContextCompat {
    /**
     * Calls Context.checkSelfPermission, which exists only from API 23; androidx's version uses
     * checkPermission, which also works earlier.
     */
    @JvmStatic
    fun checkSelfPermission(context: Context, permission: String): Int = context.checkSelfPermission(permission)
}
