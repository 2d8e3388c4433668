/*
 * Builds OperatingFloorActivity to resumed under Robolectric and checks that its layout holds a
 * view for each of the refresh, back, clear and home ids.
 */
package com.velrania.t6

import android.widget.ImageButton
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OperatingFloorActivityTest {
    @Test
    fun showsTheFourButtons() {
        val activity = Robolectric.buildActivity(OperatingFloorActivity::class.java).setup().get()
        for (id in intArrayOf(R.id.refresh, R.id.back, R.id.clear, R.id.home)) {
            assertNotNull(activity.findViewById<ImageButton>(id))
        }
    }
}
