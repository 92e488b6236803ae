/*
 * Drives DetailNotificationActivity under Robolectric in three entry modes: a QDE list row passed
 * as a NotificationEntity under "datanotifyfromlistqde", a push payload passed as a JSON string
 * under "dulieu" with an "isSplashScreen" flag, and no extras at all. openRow stores a login and
 * then builds the activity from a row. defer taps the defer button, drains queued work and hands
 * back the next started activity, or null if none was started. The tests check which lookup found
 * the defer, the folder and extras given to DocumentActivity, the toast shown for each failed
 * lookup, and where Back leads in each mode.
 */
package ntb.mafc.mobile.home

import android.content.Intent
import android.view.View
import ntb.mafc.mobile.AppTest
import ntb.mafc.mobile.R
import ntb.mafc.mobile.activity.DetailNotificationActivity
import ntb.mafc.mobile.activity.DocumentActivity
import ntb.mafc.mobile.activity.HomePageActivity
import ntb.mafc.mobile.activity.SplashScreen
import ntb.mafc.mobile.entity.Defer
import ntb.mafc.mobile.entity.NotificationEntity
import ntb.mafc.mobile.manager.MainApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File

class DetailNotificationActivityTest : AppTest() {

    /** Opens the detail of a list row, with the fields HolderListQDE copies from it. */
    private fun openRow(name: String, id: String, idf1: String): DetailNotificationActivity {
        // The login is stored first because setup() runs onCreate through onResume at once, so the
        // activity already reads it while it is being built.
        storeLogin("CC0001", "Abc@12345")
        // An empty app_id stands for a row without IDF1, which makes the lookup fall back to the
        // customer ID.
        val row = NotificationEntity().apply { client_name = name; client_id = id; app_id = idf1; is_defer = 1 }
        val intent = Intent(context, DetailNotificationActivity::class.java).putExtra("datanotifyfromlistqde", row)
        return Robolectric.buildActivity(DetailNotificationActivity::class.java, intent).setup().get()
    }

    /**
     * nextStartedActivity also consumes the intent, so each call sees only the start its own tap
     * caused; null means the tap opened nothing.
     */
    private fun defer(detail: DetailNotificationActivity): Intent? {
        detail.findViewById<View>(R.id.btnDefer).performClick()
        // idle runs the work the click queued, so the lookup has finished and any start is
        // recorded before it is read.
        idle()
        return shadowOf(detail).nextStartedActivity
    }

    @Test
    fun deferIsFoundByIdf1OrElseByCustomerIdAndOpensDocumentInDeferMode() {
        // IDF1, then the expiry check; no IDF1: customer ID, then the SGB check.
        for ((row, mgmt) in listOf(listOf("LE VAN CUONG", "234567890", "10000003") to 5002L,
                listOf("TRAN THI BINH", "079123456789", "") to 5001L)) {
            // The first case has IDF1 10000003 and expects management id 5002; the second has an
            // empty IDF1, so it is searched by customer ID 079123456789 and expects 5001.
            val detail = openRow(row[0], row[1], row[2])
            val doc = defer(detail)!!
            // For example defer/LE VAN CUONG_234567890_0 under filesDir; the activity has to
            // create this folder before DocumentActivity starts, as the isDirectory check shows.
            val folder = "defer/${row[0]}_${row[1]}_0"
            assertEquals(DocumentActivity::class.java.name, doc.component?.className)
            assertTrue(doc.getBooleanExtra("isdefer", false))
            assertEquals(folder, doc.getStringExtra("nameFolderTwo"))
            // The Defer travels as a parcelable, and its management id tells which of the two
            // lookups produced it.
            assertEquals(mgmt, doc.getParcelableExtra<Defer>("defer")!!.management_id)
            assertTrue(File(context.filesDir, folder).isDirectory)
            // Opened from the list, Back just closes.
            detail.findViewById<View>(R.id.btnBack).performClick()
            assertTrue(detail.isFinishing)
        }
    }

    @Test
    fun failedLookupsAndChecksShowTheirReasonAndOpenNothing() {
        // Each case is IDF1, customer ID and expected toast. The string "null" is handled like an
        // empty IDF1: the lookup goes by customer ID and reports that defer's expiry.
        val cases = listOf(
            Triple("10000099", "123456789", MainApplication.locale.errorsearchdata),
            Triple("10000004", "345678901", MainApplication.locale.expired),
            Triple("", "111222333", "No open defer for customer ID 111222333"),
            Triple("null", "345678901", "The defer of customer ID 345678901 expired on 2019-06-30"))
        for ((idf1, id, reason) in cases) {
            // The name X is the same in every case, so only IDF1 and customer ID decide the
            // outcome; null means no activity was started.
            assertNull(defer(openRow("X", id, idf1)))
            assertEquals(reason, lastToast())
        }
    }

    @Test
    fun backFromANotificationGoesHomeOrToTheSplash() {
        // The second notification carries no id.
        for ((fromSplash, back) in listOf(false to HomePageActivity::class.java, true to SplashScreen::class.java)) {
            // isSplashScreen alone picks Back's target: false leads to HomePageActivity, true to
            // SplashScreen.
            val intent = Intent(context, DetailNotificationActivity::class.java).putExtra("isSplashScreen", fromSplash)
                .putExtra("dulieu", if (fromSplash) """{"client_name":"TRAN THI BINH"}""" else """{"id":2,"client_name":"TRAN THI BINH"}""")
            val detail = Robolectric.buildActivity(DetailNotificationActivity::class.java, intent).setup().get()
            // A notification hides the defer button, while a list row shows it.
            assertEquals(View.GONE, detail.findViewById<View>(R.id.btnDefer).visibility)
            detail.findViewById<View>(R.id.btnBack).performClick()
            assertEquals(back.name, shadowOf(detail).nextStartedActivity.component?.className)
        }
        // With neither a notification nor a row it hands over to the splash screen.
        val bare = Robolectric.buildActivity(DetailNotificationActivity::class.java).setup().get()
        // setup() alone starts SplashScreen; no click is involved.
        assertEquals(SplashScreen::class.java.name, shadowOf(bare).nextStartedActivity.component?.className)
    }
}
