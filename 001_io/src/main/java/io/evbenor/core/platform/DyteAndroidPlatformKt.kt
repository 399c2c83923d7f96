/*
 * Gives the Android Uri type a package-level alias.
 */
package io.evbenor.core.platform

typealias Uri = android.net.Uri
