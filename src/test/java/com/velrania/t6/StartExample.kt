package com.velrania.t6

import android.os.Looper
import android.webkit.WebView
import com.velrania.t6.utils.ConfigPro
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The README's start: Robolectric plays the host, the app runs against the domain service at
 * -DdomainService. Not part of the tests.
 */
@RunWith(RobolectricTestRunner::class)
class StartExample {
    @Test
    fun start() {
        ConfigPro.put(RuntimeEnvironment.getApplication(), ConfigPro.domainServiceUrl, System.getProperty("domainService"))
        val splash = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        Thread.sleep(3000)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000))
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        println("Main screen loaded: " + shadowOf(main.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }
}
