// Stand-in for Fabric Crashlytics' com.crashlytics.android.Crashlytics: the real SDK is not served here.
// log() writes the message to android.util.Log.
package com.crashlytics.android

import android.util.Log

class Crashlytics {
    companion object {
        private const val TAG = "Crashlytics"

        @JvmStatic
        fun log(msg: String?) {
            // Goes only to logcat, whereas Crashlytics.log(String) keeps the message in the crash
            // report.
            Log.i(TAG, msg.toString())
        }
    }
}
