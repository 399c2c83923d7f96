/*
 * Holds stateless helpers: one turns a display name into at most two uppercase initials, the other
 * packs platform details into a string map.
 */
package io.evbenor.core

import io.evbenor.core.platform.IDytePlatformUtils

object Utils {
  /**
   * Words split only on the space character; for example " ada lovelace " gives "AL", "bob" gives
   * "BO", "x" gives "X", and a blank name gives "NN".
   */
  fun getInitialsFromName(name: String): String {
    val trimmedName = name.trim()
    if (trimmedName.isBlank())
      return "NN"
    else if (trimmedName.length < 2) {
      return trimmedName.first().toString().uppercase()
    } else {
      val subNames = trimmedName.split(" ")
      return if (subNames.size >= 2)
        "${subNames.first().first()}${subNames.last().first()}".uppercase()
      else
        subNames.first().substring(0..1).uppercase()
    }
  }

  fun getDeviceInfo(platformUtils: IDytePlatformUtils) : Map<String, String> {
    return hashMapOf(
      "isMobile" to "true",
      "osName" to platformUtils.getOsName(),
      "osVersionName" to platformUtils.getOsVersion(),
      "deviceInfo" to platformUtils.getDeviceInfo()
    )
  }
}
