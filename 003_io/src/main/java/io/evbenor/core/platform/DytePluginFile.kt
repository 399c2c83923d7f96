/*
 * Carries an activity result code and an optional Intent back to uploadFile.
 */
package io.evbenor.core.platform

import android.content.Intent

data class DytePluginFile(val resultCode: Int, val data: Intent? = null)
