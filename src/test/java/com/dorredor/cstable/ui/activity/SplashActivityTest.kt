/*
 * Pins the splash screen's timing on a paused main looper. At 1900 ms nothing has started and the
 * splash is still open; the next 100 ms, reaching exactly 2000 ms, must start MainActivity and
 * finish the splash.
 */
package com.dorredor.cstable.ui.activity

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    @Test
    fun opensMainScreenAfterTwoSecondsAndFinishes() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900))
        // A delay set a little under 2 s would already fail here.
        assertNull(shadowOf(splash).nextStartedActivity)
        assertFalse(splash.isFinishing)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }
}
