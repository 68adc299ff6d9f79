/*
 * Turns each incoming push message into a system notification that opens SplashActivity, and
 * stores each new messaging token in shared preferences. onMessageReceived picks the text to show.
 * sendNotification then wraps the intent in a one-shot PendingIntent and posts it on the default
 * channel with the default sound and auto-cancel.
 */
package com.dorredor.cstable.firebase

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import androidx.core.app.NotificationCompat
import com.dorredor.core.util.ESharedPref
import com.dorredor.cstable.R
import com.dorredor.cstable.ui.activity.SplashActivity
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class FCMMessagingService : FirebaseMessagingService() {
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val intent = Intent(applicationContext, SplashActivity::class.java)
        // The data payload's body key is used first, or an empty string when there is no data. A
        // notification payload, when present, overrides it, even if its body is null.
        var message = if (remoteMessage.data.isNotEmpty()) {
            remoteMessage.data["body"]
        } else
            ""
        remoteMessage.notification?.let {
            message = it.body
        }
        sendNotification(message, intent)
    }

    private fun sendNotification(messageBody: String?, intent: Intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        val pendingIntent = PendingIntent.getActivity( this, 0, intent, PendingIntent.FLAG_ONE_SHOT)
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder = NotificationCompat.Builder(this,getString(R.string.default_channel_id))
            .setCategory(getString(R.string.notification_category_default))
            .setSmallIcon(R.drawable.ic_stat_onesignal_default)
            .setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
            .setContentTitle(getString(R.string.app_name))
            .setContentText(messageBody)
            .setStyle(NotificationCompat.BigTextStyle().bigText(messageBody))
            .setAutoCancel(true)
            .setSound(defaultSoundUri)
            .setContentIntent(pendingIntent)

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // The millisecond clock is truncated to an Int for the id, so notifications posted in
        // different milliseconds usually get different ids and do not replace each other.
        notificationManager.notify(System.currentTimeMillis().toInt(), notificationBuilder.build())
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        sendRegistrationToServer(token)
    }

    /**
     * Only saves the token locally under the fcm-token key. Nothing here sends it anywhere.
     */
    private fun sendRegistrationToServer(token: String) {
        ESharedPref.putString("fcm-token", token)
    }

    companion object {
        private const val TAG = "FCMMessagingService"
    }
}
