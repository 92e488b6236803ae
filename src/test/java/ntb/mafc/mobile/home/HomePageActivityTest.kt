/*
 * Tests HomePageActivity's shell. The pager and the bottom navigation follow each other, Back
 * steps back to the dashboard before it can leave, the request code of a returned result picks the
 * page shown afterwards, and resuming deletes old uploaded folders. returnFrom delivers a result
 * in the same order a device does: pause, result, then resume. The folder test builds its data
 * with localFolder and storeUploaded and reads it back with uploadedPaths.
 */
package ntb.mafc.mobile.home

import android.app.Activity
import android.os.Looper
import android.support.design.widget.BottomNavigationView
import android.widget.Button
import ntb.mafc.mobile.R
import ntb.mafc.mobile.manager.MainApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.Calendar

class HomePageActivityTest : HomeTest() {

    private val nav get() = home.findViewById<BottomNavigationView>(R.id.btnBottomNavigationView)

    @Test
    fun pagesAndNavigationStayInStep_backReturnsToDashboardThenLeaves() {
        openHome()
        // The link works both ways: choosing the document item moves the pager to 2, and moving
        // the pager to 0 selects the user info item.
        nav.selectedItemId = R.id.action_document
        assertEquals(2, pager.currentItem)
        pager.currentItem = 0
        idle()
        assertEquals(R.id.action_user_info, nav.selectedItemId)

        // On any other page Back first returns to the dashboard, index 1. Only there does it warn
        // with pressbackonemore.
        home.onBackPressed()
        assertEquals(1, pager.currentItem)
        assertEquals(R.id.action_dashboard, nav.selectedItemId)
        home.onBackPressed()
        assertEquals(MainApplication.locale.pressbackonemore, lastToast())
        assertFalse(home.isFinishing)
        // After two seconds the first press no longer counts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100))
        // Once the window has passed, this press only warns again; the next press inside the
        // window finishes the activity.
        home.onBackPressed()
        assertFalse(home.isFinishing)
        home.onBackPressed()
        assertTrue(home.isFinishing)
    }

    @Test
    fun resultCodes122And123ReturnToUserPageAndQdeList() {
        openHome()
        pager.currentItem = 0
        idle()
        // The about button starts for result 122. Returning with that code shows page 0, even
        // though the pager was left on page 2.
        onPage<Button>(0, R.id.btnAbout).performClick()
        val about = shadowOf(home).nextStartedActivityForResult
        assertEquals(122, about.requestCode)
        pager.currentItem = 2
        returnFrom(about.intent)
        assertEquals(0, pager.currentItem)

        pager.currentItem = 3
        tapRow(0)
        val detail = shadowOf(home).nextStartedActivityForResult
        assertEquals(123, detail.requestCode)
        // Returning with 123 keeps the QDE list at index 3.
        returnFrom(detail.intent)
        assertEquals(3, pager.currentItem)

        // A plain resume goes back to the dashboard.
        controller.pause().resume()
        idle()
        assertEquals(1, pager.currentItem)
    }

    /**
     * onActivityResult runs between the pause and the resume, as it does on a device, so the
     * following resume can choose the page from the request code.
     */
    private fun returnFrom(intent: android.content.Intent) {
        controller.pause()
        shadowOf(home).receiveResult(intent, Activity.RESULT_OK, null)
        controller.resume()
        idle()
    }

    @Test
    fun resumeDeletesUploadedFoldersOlderThanThreeWorkingDays() {
        // The three folders are recorded as uploaded 7, 3 and 0 days ago.
        val folders = listOf(7, 3, 0).map { localFolder("F${it}_111222333_0") }
        storeUploaded(*folders.zip(listOf(7, 3, 0)).toTypedArray())
        openHome()
        // The cleanup runs on weekdays only.
        val day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK)
        // On a weekday only the 7-day folder is deleted, both from disk and from the stored list;
        // on a weekend all three stay.
        val kept = folders.drop(if (day == Calendar.SATURDAY || day == Calendar.SUNDAY) 0 else 1)
        assertEquals(kept, folders.filter { it.exists() })
        assertEquals(kept.map { it.absolutePath }, uploadedPaths())
    }
}
