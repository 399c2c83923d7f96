/*
 * Base for spotlight handling: subclasses send spotlight requests and feed incoming assertions in,
 * and this class keeps the latest spotlit tab in a state flow that readers observe. Public entry
 * points check the local user's spotlight permission before delegating to abstract subclass
 * methods, and they log exceptions rather than rethrowing them. Companion helpers map tab types to
 * and from wire strings and build the tab JSON object.
 */
package io.evbenor.core.spotlight

import io.evbenor.core.controllers.IControllerContainer
import io.evbenor.core.models.ActiveTabType
import io.evbenor.core.models.DyteSelfParticipant
import io.evbenor.core.observability.DyteLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

abstract class SpotlightController(
  protected val controllerContainer: IControllerContainer,
  protected val scope: CoroutineScope
) {

  /**
   * Starts as null, and within this class only handleSpotlightAssertion writes it.
   */
  protected val _spotlitActiveTab = MutableStateFlow<ActiveTab?>(null)
  val spotlitActiveTab: StateFlow<ActiveTab?>
    get() = _spotlitActiveTab

  protected val selfParticipant: DyteSelfParticipant get() = controllerContainer.selfController.self
  /**
   * Read again on every access, so a permission change affects the next call.
   */
  protected val selfCanSpotLight: Boolean get() = controllerContainer.selfController.self.permissions.miscellaneous.canSpotlight

  protected val logger = DyteLogger

  /**
   * A caller without permission gets a silent return, and any exception from the subclass is only
   * logged, so callers never see whether the spotlight succeeded.
   */
  internal suspend fun spotlightActiveTab(id: String, tabType: ActiveTabType) {
    if (!selfCanSpotLight) {
      logger.error("Spotlight::spotlightActiveTab::user not authorised")
      return
    }
    try {
      spotlightActiveTabInternal(id, tabType)
    }catch (e: Exception){
      logger.error("Spotlight::spotlightActiveTab::failed ${e.message}")
    }
  }

  /**
   * Same permission gate and error logging as spotlightActiveTab, but aimed at a single peer.
   */
  protected suspend fun spotlightActiveTabToPeer(peerId: String, tabId: String, tabType: ActiveTabType) {
    if (!selfCanSpotLight) {
      logger.error("Spotlight::spotlightActiveTabToPeer::user not authorised")
      return
    }
    try {
      spotlightActiveTabToPeerInternal(peerId, tabId, tabType)
    }catch (e: Exception){
      logger.error("Spotlight::spotlightActiveTabToPeer::failed ${e.message}")
    }
  }

  protected abstract suspend fun spotlightActiveTabInternal(id: String, tabType: ActiveTabType)

  protected abstract suspend fun spotlightActiveTabToPeerInternal(peerId: String, tabId: String, tabType: ActiveTabType)

  open fun init() {}

  protected companion object {
    const val MESSAGE_TYPE_SPOTLIGHT = "spotlight"

    /**
     * A when expression must be exhaustive, so adding an enum constant fails to compile until it
     * is mapped here; getActiveTab needs the matching string.
     */
    fun ActiveTabType.getValue(): String {
      return when(this) {
        ActiveTabType.SCREENSHARE -> "screenshare"
        ActiveTabType.PLUGIN -> "plugin"
      }
    }

    /**
     * For example, id "abc" with PLUGIN gives {"id":"abc","type":"plugin"}.
     */
    fun getCurrentTabJsonObject(id: String, tabType: ActiveTabType): JsonObject {
      return buildJsonObject {
        put("id", id)
        put("type", tabType.getValue())
      }
    }

    /**
     * Inverse of getValue; any other string, such as "video", returns null.
     */
    fun getActiveTab(value: String): ActiveTabType? {
      return when(value) {
        "screenshare" -> ActiveTabType.SCREENSHARE
        "plugin" -> ActiveTabType.PLUGIN
        else -> null
      }
    }
  }

  // Parses a spotlight assertion and updates [spotlitActiveTab] with the
  // spotlit tab (id, type, and the spotlighter's user id).
  protected fun handleSpotlightAssertion(spotlightAssertion: JsonObject) {
    try {
      // A missing userId is logged as a warning and replaced by an empty string, and parsing
      // continues.
      val spotlighterUserId = spotlightAssertion["userId"]?.jsonPrimitive?.content ?:kotlin.run {
        logger.warn("SpotlightController::handle spotlight assertion::userId not found")
        ""
      }

      // A missing currentTab, id or type, or an unknown type, throws here and is caught below.
      val currentTab = spotlightAssertion["currentTab"]?.jsonObject ?:
      throw IllegalStateException("key currentTab not found")

      val id = currentTab["id"]?.jsonPrimitive?.content ?:
      throw IllegalStateException("key id not found in currentTab object")

      val tabTypeString = currentTab["type"]?.jsonPrimitive?.content ?:
      throw IllegalStateException("key type not found in currentTab object")

      val activeTabType = getActiveTab(tabTypeString) ?:
      throw IllegalStateException("invalid active tab type $tabTypeString")

      val activeTab = ActiveTab(id, activeTabType, spotlighterUserId)

      logger.info("Spotlight::assertion received", mapOf("spotlight" to activeTab.toString()))
      _spotlitActiveTab.value = activeTab

    } catch (e: Exception) {
      // Every parse failure ends here, leaving spotlitActiveTab at its previous value.
      logger.warn("SpotlightController::handle spotlight assertion failed::${e.message}", mapOf("assertion" to spotlightAssertion.toString()))
    }
  }
}
