/*
 * Robolectric tests that point WelcomeActivity at a MockWebServer through the stored
 * domain-service address, then check what the splash stores as the page address for each kind of
 * reply and that it later opens MainActivity. The splash's request runs off the main thread, so
 * launch polls the stored address until it changes before the tests assert.
 */
package com.velrania.t6

import android.os.Looper
import com.velrania.t6.utils.ConfigPro
import java.time.Duration
import mockwebserver3.MockResponse
import mockwebserver3.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WelcomeActivityTest {
    /**
     * One server per test instance; stop closes it after each test.
     */
    private val server = MockWebServer()
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun stop() = server.close()

    /** Launches the splash against the test's server (closed when reply is null) and waits for what it stores. */
    private fun launch(reply: String?): WelcomeActivity {
        server.start()
        // The splash reads its endpoint from this key, so the request goes to the test's server.
        ConfigPro.put(app, ConfigPro.domainServiceUrl, server.url("/api/GetDomain").toString())
        // Closing the server before the splash starts makes the connection fail, which is how the
        // unreachable case is produced.
        if (reply == null) server.close() else server.enqueue(MockResponse(body = reply))
        // "old" marks that the splash has stored nothing yet; removal also ends the wait, since
        // null differs from "old".
        ConfigPro.put(app, ConfigPro._url, "old")
        val splash = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        val deadline = System.currentTimeMillis() + 5000
        // Polls for up to 5 seconds, 20 ms at a time; on time-out the test's own assertions then
        // fail.
        while (ConfigPro.get(app, ConfigPro._url) == "old" && System.currentTimeMillis() < deadline) Thread.sleep(20)
        return splash
    }

    @Test
    fun storesTheFirstAddressAndOpensTheMainScreen() {
        val splash = launch("""{"code":0,"list":["https://one.example","https://two.example"],"msg":"ok"}""")
        val request = server.takeRequest()
        assertEquals("POST", request.method)
        // The splash posts the form body id=5.
        assertEquals("id=5", request.body!!.utf8())
        // Only the first address of the list is kept.
        assertEquals("https://one.example", ConfigPro.get(app, ConfigPro._url))

        // Advancing the main looper 3 s lets the splash's delayed step start MainActivity and
        // finish itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000))
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun emptyListStoresEmptyString() {
        launch("""{"code":1,"list":[],"msg":"unknown id"}""")
        // An empty list stores an empty string rather than removing the key.
        assertEquals("", ConfigPro.get(app, ConfigPro._url))
    }

    @Test
    fun unreadableReplyRemovesTheAddress() {
        launch("not json")
        // A body that is not JSON removes the key.
        assertNull(ConfigPro.get(app, ConfigPro._url))
    }

    @Test
    fun unreachableServiceRemovesTheAddress() {
        launch(null)
        assertNull(ConfigPro.get(app, ConfigPro._url))
    }
}
