/*
 * Reaches the About screen as a user does, through the main screen's menu, then checks its
 * contents, the Up item and the privacy-policy link. openFromMenu builds MainActivity and clicks
 * the About item. It then builds AboutActivity from the intent that click started and idles the
 * main looper, so posted work has run before anything is asserted.
 */
package com.dorredor.cstable.ui.activity

import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.dorredor.cstable.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AboutActivityTest {
    /** Opens About the way the main screen's menu does. */
    private fun openFromMenu(): AboutActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(main).clickMenuItem(R.id.action_about)
        val about = Robolectric.buildActivity(AboutActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return about
    }

    @Test
    fun showsVersionLicencesAndUpCloses() {
        val about = openFromMenu()
        assertEquals("Version 1.0", about.findViewById<TextView>(R.id.app_version).text)
        val licenses = about.findViewById<LinearLayout>(R.id.licenses)
        val software = about.resources.getStringArray(R.array.software_list)
        // One leading child plus three per software entry; each entry's name sits at 2 + 3i, so
        // the second entry (i = 1) is child 5.
        assertEquals(1 + 3 * software.size, licenses.childCount)
        software.forEachIndexed { i, name -> assertEquals(name, (licenses.getChildAt(2 + 3 * i) as TextView).text.toString()) }
        assertEquals(0, about.findViewById<FrameLayout>(R.id.relativeLayout_ad_container).childCount)

        // android.R.id.home is the Up item; handling it must finish the screen.
        shadowOf(about).clickMenuItem(android.R.id.home)
        assertTrue(about.isFinishing)
    }

    @Test
    fun privacyPolicyOpensPolicyUrl() {
        val about = openFromMenu()
        // The privacy-policy entry is found by position, as the second child of the column that
        // holds the version text, so reordering that layout breaks this test.
        val column = about.findViewById<TextView>(R.id.app_version).parent as ViewGroup
        column.getChildAt(1).performClick()
        val intent = shadowOf(about).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(about.getString(R.string.privacy_policy_url), intent.dataString)
    }
}
