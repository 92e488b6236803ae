// Stand-in for Firebase Instance ID's com.google.firebase.iid.FirebaseInstanceId: the real SDK is not
// served here. The token is a random UUID made once per install and kept in SharedPreferences (in memory
// until FirebaseApp.initializeApp has been given a context).
package com.google.firebase.iid

import android.content.Context
import com.google.firebase.FirebaseApp
import java.util.UUID

class FirebaseInstanceId private constructor() {
    private var memoryToken: String? = null

    // Kotlin callers use both `.token` and `.getToken()`.
    val token: String?
        @JvmName("tokenProperty") get() = getToken()

    @Synchronized
    fun getToken(): String? {
        val context = FirebaseApp.instance?.applicationContext
        if (context == null) {
            if (memoryToken == null) memoryToken = UUID.randomUUID().toString()
            return memoryToken
        }
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        var stored = prefs.getString(KEY_TOKEN, null)
        if (stored == null) {
            stored = memoryToken ?: UUID.randomUUID().toString()
            prefs.edit().putString(KEY_TOKEN, stored).apply()
        }
        memoryToken = stored
        return stored
    }

    companion object {
        private const val PREFS = "firebase_instance_id"
        private const val KEY_TOKEN = "token"
        private val INSTANCE = FirebaseInstanceId()

        @JvmStatic
        fun getInstance(): FirebaseInstanceId = INSTANCE
    }
}
