// Stand-in for Firebase Cloud Messaging's com.google.firebase.messaging.FirebaseMessagingService: the real
// SDK is not served here. Started with the action com.google.firebase.MESSAGING_EVENT, it builds a
// RemoteMessage from the intent's extras and calls onMessageReceived().
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.os.IBinder

open class FirebaseMessagingService : Service() {
    open fun onMessageReceived(remoteMessage: RemoteMessage?) {
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent?.action == ACTION_MESSAGING_EVENT) {
            // Runs on the main thread, whereas Firebase calls onMessageReceived on a background
            // thread.
            onMessageReceived(RemoteMessage(intent.extras ?: Bundle()))
        }
        stopSelf(startId)
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        const val ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT"
    }
}
