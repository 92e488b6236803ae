/*
 * Turns incoming Firebase data messages into one system notification that opens
 * DetailNotificationActivity with the message's JSON under the "dulieu" extra. onMessageReceived
 * picks the payload, title and body; createNotification builds the notification, makes sure the
 * channel exists on Android O and later, posts it and plays the default notification sound. Errors
 * while handling a message go to the Crashlytics log.
 */
package ntb.mafc.mobile.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.support.v4.app.NotificationCompat
import android.support.v4.app.NotificationManagerCompat

import com.crashlytics.android.Crashlytics
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson

import ntb.mafc.mobile.R
import ntb.mafc.mobile.activity.DetailNotificationActivity
import ntb.mafc.mobile.entity.NotificationEntity

class NotificationService : FirebaseMessagingService() {
    private fun createNotification(title: String?, message: String?, data: String?) {
        val intent = Intent(applicationContext, DetailNotificationActivity::class.java)
        intent.putExtra("dulieu", data)
        // Request code 0 with FLAG_UPDATE_CURRENT means every notification reuses one
        // PendingIntent, so its extras are replaced by the newest payload.
        val pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        val notification = NotificationCompat.Builder(this, "channel119")
                .setSmallIcon(R.mipmap.ic_launcher_finsgo)
                .setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher_finsgo))
                .setContentTitle(title)
                .setContentText(message)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true).build()

        // On API 26+ a notification needs its channel to exist; registering the same id again on
        // each message is allowed.
        createNotificationChannel()
        // Fixed id 11 makes each new notification replace the previous one instead of stacking.
        NotificationManagerCompat.from(this).notify(11, notification)

        val alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val ringtone = RingtoneManager.getRingtone(applicationContext, alarmSound)
        ringtone.play()
    }

    private fun createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val name = "channel119"
            val description = "MAFC"

            val importance = NotificationManager.IMPORTANCE_DEFAULT
            // Both id and visible name are "channel119"; the id must match the one given to the
            // builder above.
            val channel = NotificationChannel(name, name, importance)
            channel.description = description
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            val notificationManager = getSystemService(NotificationManager::class.java) ?: throw NullPointerException()
            notificationManager.createNotificationChannel(channel)
        }
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        super.onMessageReceived(remoteMessage)
        // Only messages with a non-empty data map are handled; a notification-only message
        // produces nothing here.
        if (remoteMessage?.data != null && remoteMessage?.data?.isNotEmpty()!!) {
            try {
                // The detail JSON is the data's "message" (as the splash reads it), else the notification tag;
                // its title and message stand in for a missing notification part.
                val data = remoteMessage.data["message"] ?: remoteMessage.notification?.tag
                // Invalid JSON gives a null entity rather than an error, so title and body then
                // fall back to null.
                val entity = try { Gson().fromJson(data, NotificationEntity::class.java) } catch (e: Exception) { null }
                createNotification(remoteMessage.notification?.title ?: entity?.title, remoteMessage.notification?.body ?: entity?.message, data)
            } catch (e: Exception) {
                Crashlytics.log(e.message)
            }

        }
    }
}
