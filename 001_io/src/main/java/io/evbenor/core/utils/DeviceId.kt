/*
 * Exposes the device model string from Android's Build class, read on each access.
 */
package io.evbenor.core.utils

import android.os.Build

internal object DeviceId {
    val modelName: String
        get() = Build.MODEL
}
