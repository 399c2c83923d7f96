/*
 * Checks the plugin feature between a host and a guest whose preset has canStartPlugins off. Both
 * clients list the server's plugins in the server's order. When the host activates one, it becomes
 * active on both clients, with the host as enabler. The guest's WebView loads the plugin page with
 * the guest's own token. Its JavaScript bridge is driven through Robolectric's shadow: posted
 * events reach the plugin listener, and questions are answered by JavaScript evaluated back into
 * the page. The guest's own activation is refused, and the host's deactivation empties the active
 * list on both clients.
 */
package io.evbenor.core.plugins

import io.evbenor.core.TestClient
import io.evbenor.core.feat.DytePlugin
import io.evbenor.core.listeners.DytePluginEventsListener
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.MeetingServer
import standin.Preset
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class PluginsTest {
    private val server = MeetingServer(
        presets = mapOf("host" to Preset.HOST, "participant" to Preset("participant", canStartPlugins = false))
    ).start()

    @After
    fun stop() = server.stop()

    /**
     * Looks a plugin up by id; first throws if the id is not listed.
     */
    private fun TestClient.plugin(id: String): DytePlugin = client.plugins.all.first { it.id == id }
    private fun TestClient.active() = client.plugins.active.map { it.id }

    @Test
    fun listActivateViewBridgeDeactivateAndRefusal() {
        val host = TestClient.joined(server, "p1", "Ann", "host")
        val guest = TestClient.joined(server, "p1", "Bob", "participant")
        // A CopyOnWriteArrayList lets callbacks append while the await conditions iterate it.
        val messages = CopyOnWriteArrayList<JsonObject>()
        guest.client.addPluginEventsListener(object : DytePluginEventsListener {
            override fun onPluginMessage(message: JsonObject) { messages += message }
            override fun onPluginFileRequest(plugin: DytePlugin) {}
        })
        // Lists are compared, so order matters as well as membership.
        val ids = server.plugins.map { it.id }
        assertEquals(ids, host.client.plugins.all.map { it.id })
        assertEquals(ids, guest.client.plugins.all.map { it.id })

        host.plugin("whiteboard").activate()
        val hostId = host.client.localUser.id
        listOf(host, guest).forEach { c ->
            c.await("active plugin") { c.active() == listOf("whiteboard") }
            assertEquals(hostId, c.plugin("whiteboard").enabledBy)
        }

        // The guest's view loads the plugin's page with the token authorize gave the guest.
        val view = guest.plugin("whiteboard").getPluginView()
        // Two enables may race (PluginModel.enableLocal keeps the first token), so the guest may hold two tokens.
        val tokens = server.pluginTokens.filterValues { it.first == "whiteboard" && it.third == guest.client.localUser.id }.keys
        val url = view.url!!
        // The URL is the assertion message, so a failure shows what was loaded.
        assertTrue(url, url.startsWith(server.baseUrlOf(server.plugins[0]) + "?") && tokens.any { "auth=$it" in url } && "pluginId=whiteboard" in url)

        // The page posts through the bridge: an event for the app, and a question answered back to the page.
        val bridge = shadowOf(view).getJavascriptInterface("WebViewInterface")
        // getJavascriptInterface hands back a plain Object, so postMessage is found and called by
        // reflection; isAccessible allows the call even if the bridge class is not public.
        val post = bridge.javaClass.getMethod("postMessage", String::class.java).apply { isAccessible = true }
        // A pluginEventToParent post reaches the app's listener with its data field intact.
        post.invoke(bridge, """{"type":"pluginEventToParent","data":"hello"}""")
        guest.await("plugin message") { messages.any { it["data"]?.jsonPrimitive?.content == "hello" } }
        // The page's question carries id "q1", and the answer evaluated in the page must hold the
        // event name, the host's id and that same id.
        post.invoke(bridge, """{"type":"getPluginInitiatorId","id":"q1"}""")
        guest.await("answer to the page") {
            shadowOf(view).lastEvaluatedJavascript.orEmpty().let { "get-plugin-initiator-peer-id" in it && hostId in it && "q1" in it }
        }

        // A preset that may not start plugins is refused.
        val refusals = CopyOnWriteArrayList<Throwable>()
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        // The refusal is not thrown from activate itself. It surfaces as an uncaught exception on
        // another thread, so it is caught through the default handler.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> refusals += e }
        try {
            guest.plugin("document-sharing").activate()
            guest.await("refusal") { refusals.isNotEmpty() }
        } finally {
            // The previous handler is restored even when the await fails, so later tests are not
            // affected.
            Thread.setDefaultUncaughtExceptionHandler(previous)
        }
        // single() also requires that exactly one refusal was raised.
        assertEquals("can not start plugin", (refusals.single() as UnsupportedOperationException).message)

        host.plugin("whiteboard").deactivate()
        listOf(host, guest).forEach { c -> c.await("no active plugin") { c.active().isEmpty() } }
    }
}
