/*
 * Robolectric tests of Util.isTopActivity and Util.isAppAlive, each run against a process list
 * faked through the ActivityManager shadow.
 */
package com.velrania.t6

import android.app.ActivityManager
import android.app.ActivityManager.RunningAppProcessInfo
import com.velrania.t6.utils.Util
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UtilTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Replaces the whole process list with this one entry, so each check sees only the latest
     * setup.
     */
    private fun listed(name: String, importance: Int) {
        val process = RunningAppProcessInfo().also { it.processName = name; it.importance = importance }
        shadowOf(app.getSystemService(ActivityManager::class.java)).setProcesses(listOf(process))
    }

    @Test
    fun isTopActivityOnlyInTheForeground() {
        listed(app.packageName, RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
        assertTrue(Util.isTopActivity(app))
        // Only FOREGROUND importance counts; VISIBLE, a step lower, gives false.
        listed(app.packageName, RunningAppProcessInfo.IMPORTANCE_VISIBLE)
        assertFalse(Util.isTopActivity(app))
        // Foreground importance under some other process name does not count.
        listed("other.app", RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
        assertFalse(Util.isTopActivity(app))
    }

    @Test
    fun isAppAliveWhenItsProcessIsListed() {
        // Any listed importance, even CACHED, counts as alive as long as the name is the app's
        // package.
        listed(app.packageName, RunningAppProcessInfo.IMPORTANCE_CACHED)
        assertTrue(Util.isAppAlive(app))
        listed("other.app", RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
        assertFalse(Util.isAppAlive(app))
    }
}
