// Stand-in for the maker's WebRTC wrapper io.evbenor.webrtc (no registry serves it): the application context. The library takes it at app start;
// here it is the running application's.
package io.evbenor.webrtc

import android.app.ActivityThread
import android.content.Context

object ApplicationContextHolder {
    val context: Context get() = ActivityThread.currentApplication()
}
