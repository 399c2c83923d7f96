/*
 * Creates a mobile client backed by an Android platform provider that wraps the given Activity.
 */
package io.evbenor.core

import android.app.Activity
import io.evbenor.core.platform.DyteAndroidPlatformProvider

object DyteAndroidClientBuilder {
    fun build(activity: Activity): DyteMobileClient =
        DyteMobileClient(DyteAndroidPlatformProvider(activity))
}
