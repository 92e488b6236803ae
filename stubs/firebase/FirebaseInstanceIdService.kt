// Stand-in for Firebase Instance ID's com.google.firebase.iid.FirebaseInstanceIdService: the real SDK is
// not served here. Started with the action com.google.firebase.INSTANCE_ID_EVENT, it calls onTokenRefresh().
package com.google.firebase.iid

import android.app.Service
import android.content.Intent
import android.os.IBinder

open class FirebaseInstanceIdService : Service() {
    open fun onTokenRefresh() {
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Only this intent action calls onTokenRefresh, whereas the SDK itself calls it when the
        // token changes.
        if (intent?.action == ACTION_INSTANCE_ID_EVENT) {
            onTokenRefresh()
        }
        stopSelf(startId)
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        const val ACTION_INSTANCE_ID_EVENT = "com.google.firebase.INSTANCE_ID_EVENT"
    }
}
