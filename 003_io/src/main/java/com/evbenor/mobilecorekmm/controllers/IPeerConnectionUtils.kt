/*
 * Abstracts creating video and audio tracks from untyped context values, and switching cameras.
 */
package com.evbenor.mobilecorekmm.controllers

interface IPeerConnectionUtils {
    fun createVideoTrack(ctx: Any,id:String):Any
    fun createAudioTrack(ctx: Any,id:String):Any
    fun switchCam()
}
