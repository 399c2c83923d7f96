package io.evbenor.core.platform

import android.net.Uri

/**
 * Wrapper for an Android [Uri].
 */
class DyteUri(val inner: Uri)
