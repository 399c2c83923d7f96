/*
 * Exposes the SDK version string as a property of a singleton object.
 */
package defaults

object BuildKonfig {
  val sdkVersion: String = "1.19.5"
}
