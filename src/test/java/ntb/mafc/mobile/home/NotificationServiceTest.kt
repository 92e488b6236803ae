/*
 * Delivers Firebase messaging intents straight to NotificationService and checks the notification
 * it posts. The detail is then opened from that notification's PendingIntent, which also marks the
 * application read. receive builds the same MESSAGING_EVENT intent the messaging SDK delivers and
 * runs one start command. A second test runs FirebaseIntanceID with an instance-id event and
 * checks that the token it obtains ends up in the stored user info.
 */
package ntb.mafc.mobile.home

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.widget.TextView
import com.google.firebase.FirebaseApp
import com.google.firebase.iid.FirebaseInstanceIdService
import com.google.firebase.messaging.FirebaseMessagingService
import ntb.mafc.mobile.AppTest
import ntb.mafc.mobile.R
import ntb.mafc.mobile.activity.DetailNotificationActivity
import ntb.mafc.mobile.model.UserModel
import ntb.mafc.mobile.service.FirebaseIntanceID
import ntb.mafc.mobile.service.NotificationService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class NotificationServiceTest : AppTest() {

    /**
     * Keys with the gcm.notification. prefix form the notification part; plain keys such as type
     * or message form the data part.
     */
    private fun receive(vararg extras: Pair<String, String>) {
        val intent = Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
        for ((key, value) in extras) intent.putExtra(key, value)
        Robolectric.buildService(NotificationService::class.java, intent).create().startCommand(0, 1)
    }

    @Test
    fun messageWithDataPostsANotificationThatOpensTheDetail() {
        storeLogin("CC0001", "Abc@12345")
        // The shadow records every notification that is posted, so the counts below cover the
        // whole test.
        val manager = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        val payload = """{"id":3,"client_name":"LE VAN CUONG","client_id":"234567890","app_id":"10000003","is_defer":1}"""

        // Without a data part nothing is posted.
        receive("gcm.notification.title" to "Defer", "gcm.notification.tag" to payload)
        assertEquals(0, manager.allNotifications.size)

        // Adding a type entry is enough for a notification to be posted. Its content intent
        // carries the tag payload unchanged under dulieu.
        receive("gcm.notification.title" to "Defer", "gcm.notification.tag" to payload, "type" to "defer")
        val posted = manager.allNotifications.single()
        val open = shadowOf(posted.contentIntent).savedIntent
        assertEquals(DetailNotificationActivity::class.java.name, open.component?.className)
        assertEquals(payload, open.getStringExtra("dulieu"))

        // After idle the detail has told the API about the view, and application 3's unread drops
        // to 0.
        val detail = Robolectric.buildActivity(DetailNotificationActivity::class.java, open).setup().get()
        idle()
        assertEquals("LE VAN CUONG", detail.findViewById<TextView>(R.id.txtCustomerName).text.toString())
        assertEquals(0, api.store.applications.first { it.id == 3 }.unread)

        // A data message alone: its JSON gives the title, the text and the detail.
        val data = """{"id":4,"title":"Defer","message":"Add the ID card"}"""
        // With only message, the title and the text come from its JSON. single() requires that the
        // manager holds exactly one notification after this second post.
        receive("message" to data)
        val shown = shadowOf(manager.allNotifications.single())
        assertEquals("Defer/Add the ID card", "${shown.contentTitle}/${shown.contentText}")
        assertEquals(data, shadowOf(manager.allNotifications.single().contentIntent).savedIntent.getStringExtra("dulieu"))
    }

    @Test
    fun tokenRefreshAsksForTheToken() {
        // FirebaseApp has to be initialised before the instance-id service can produce a token.
        FirebaseApp.initializeApp(context)
        val intent = Intent(FirebaseInstanceIdService.ACTION_INSTANCE_ID_EVENT)
        Robolectric.buildService(FirebaseIntanceID::class.java, intent).create().startCommand(0, 1)
        val token = context.getSharedPreferences("firebase_instance_id", 0).getString("token", null)
        assertNotNull(token)
        // The token kept in the firebase_instance_id preferences must equal UserModel's req_id, so
        // the service stored it in the user info.
        assertEquals(token, UserModel().infoUser.req_id)
    }
}
