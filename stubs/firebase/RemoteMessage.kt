// Stand-in for Firebase Cloud Messaging's com.google.firebase.messaging.RemoteMessage: the real SDK is not
// served here. Built from a Bundle: the extras "gcm.notification.title", "gcm.notification.body" and
// "gcm.notification.tag" form the notification part, every other extra goes into data.
package com.google.firebase.messaging

import android.os.Bundle

class RemoteMessage(bundle: Bundle) {
    val data: Map<String, String>
    val notification: Notification?

    init {
        val map = HashMap<String, String>()
        for (key in bundle.keySet()) {
            // Only these three keys are kept out of data, whereas Firebase also drops the other
            // google., gcm. and from keys.
            if (key == KEY_TITLE || key == KEY_BODY || key == KEY_TAG) continue
            @Suppress("DEPRECATION")
            val value = bundle.get(key) ?: continue
            map[key] = value.toString()
        }
        data = map
        notification = if (bundle.containsKey(KEY_TITLE) || bundle.containsKey(KEY_BODY) || bundle.containsKey(KEY_TAG)) {
            Notification(bundle.getString(KEY_TITLE), bundle.getString(KEY_BODY), bundle.getString(KEY_TAG))
        } else {
            null
        }
    }

    class Notification(val title: String?, val body: String?, val tag: String?)

    companion object {
        private const val KEY_TITLE = "gcm.notification.title"
        private const val KEY_BODY = "gcm.notification.body"
        private const val KEY_TAG = "gcm.notification.tag"
    }
}
