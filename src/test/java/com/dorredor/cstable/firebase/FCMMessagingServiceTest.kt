/*
 * Feeds the Firebase messaging service RemoteMessages built from plain string bundles, then reads
 * back what it posts to the shadow NotificationManager and what it writes to shared preferences.
 * receive() clears earlier notifications before each message, so single() sees only the new one.
 * The tests check the title, text and tap intent, and that the token is stored.
 */
package com.dorredor.cstable.firebase

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.dorredor.cstable.R
import com.dorredor.cstable.ui.activity.SplashActivity
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FCMMessagingServiceTest {
    /**
     * JUnit makes a new test class instance for each test, so every test gets a freshly created
     * service.
     */
    private val service = Robolectric.buildService(FCMMessagingService::class.java).create().get()
    private val notificationManager = service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /** Hands the service a message as Firebase would and returns the one notification it posts. */
    private fun receive(vararg pairs: Pair<String, String>): Notification {
        notificationManager.cancelAll()
        service.onMessageReceived(RemoteMessage(Bundle().apply { pairs.forEach { putString(it.first, it.second) } }))
        // single() fails the test if the service posted no notification or more than one.
        return shadowOf(notificationManager).allNotifications.single()
    }

    private fun Notification.text() = extras.getCharSequence(Notification.EXTRA_TEXT)?.toString()

    @Test
    fun dataMessageBecomesNotificationThatOpensSplash() {
        val notification = receive("body" to "New tables")
        assertEquals(service.getString(R.string.app_name), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("New tables", notification.text())
        val intent = shadowOf(notification.contentIntent).savedIntent
        assertEquals(SplashActivity::class.java.name, intent.component!!.className)
        // FLAG_ACTIVITY_CLEAR_TOP must be set, so a tap clears any activities above an existing
        // splash in the task.
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
    }

    @Test
    fun notificationBodyWinsEmptyDataGivesEmptyTextAndTokenIsStored() {
        // With both a data body and a notification body present, the text must come from the
        // notification one; an empty message must still post, with empty text.
        assertEquals("from notification", receive("body" to "from data", "gcm.n.e" to "1", "gcm.n.body" to "from notification").text())
        assertEquals("", receive().text())

        // The token must be stored under fcm-token in the e_shared_pref file, the same file
        // ESharedPref reads and writes.
        service.onNewToken("token-1")
        assertEquals("token-1", service.getSharedPreferences("e_shared_pref", Context.MODE_PRIVATE).getString("fcm-token", null))
    }
}
