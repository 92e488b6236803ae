// Stand-in for Firebase's com.google.firebase.FirebaseApp: the real SDK (at a release that fits the
// support library) is not served here. It only remembers the last application context given, for the other stand-ins.
package com.google.firebase

import android.content.Context

class FirebaseApp private constructor(val applicationContext: Context) {
    companion object {
        @Volatile
        internal var instance: FirebaseApp? = null

        @JvmStatic
        fun initializeApp(context: Context): FirebaseApp? =
                FirebaseApp(context.applicationContext ?: context).also { instance = it }
    }
}
