/*
 * Checks the dashboard page at pager index 1: the totals on each card, the unread badges, and
 * where cards and the tiles in recyclerListDashboard lead. text reads a card's total label. badge
 * reads a badge only while it is visible, so a hidden badge comes back as null. unread reads the
 * per-application counter held in the test API's store, which a tap on a defer card or tile is
 * expected to reset. Opening a list moves the pager to index 3, and rows() there shows how the
 * list was filtered.
 */
package ntb.mafc.mobile.home

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import ntb.mafc.mobile.R
import ntb.mafc.mobile.activity.ManageDocumentActivity
import ntb.mafc.mobile.customadapter.AdapterRecyclerListDashboard
import ntb.mafc.mobile.manager.MainApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class FragmentDashBoardTest : HomeTest() {

    private fun text(id: Int) = onPage<TextView>(1, id).text.toString()
    private fun badge(id: Int) = onPage<TextView>(1, id).takeIf { it.visibility == View.VISIBLE }?.text?.toString()
    /**
     * The id here is the application id in api.store.applications, not a card number.
     */
    private fun unread(id: Int) = api.store.applications.first { it.id == id }.unread

    @Test
    fun countsAndBadgesFromApi_deferCardMarksViewedAndOpensFilteredList() {
        openHome()
        // Cards: 1 upload, 2 in progress, 3 finish, 5 SGB defer, 6 MAFC defer, 7 cancel.
        assertEquals(listOf("(1)", "(1)", "(1)", "(1)", "(2)", "(1)"),
            listOf(R.id.txtTotalNumber1, R.id.txtTotalNumber2, R.id.txtTotalNumber3,
                R.id.txtTotalNumber5, R.id.txtTotalNumber6, R.id.txtTotalNumber7).map(::text))
        // Badges show unread items, not totals: card 5 totals one application yet shows 2.
        assertEquals(listOf(null, null, null, "2", "1", "1"),
            listOf(R.id.txtNumberNotify1, R.id.txtNumberNotify2, R.id.txtNumberNotify3,
                R.id.txtNumberNotify5, R.id.txtNumberNotify6, R.id.txtNumberNotify7).map(::badge))

        // Card 6 resets unread only for application 3 and leaves application 2 at 2. It also
        // switches to the QDE list, filtered to that card's two rows.
        onPage<View>(1, R.id.cardView6).performClick()
        idle()
        assertEquals(0, unread(3))
        assertEquals(2, unread(2))
        assertEquals(3, pager.currentItem)
        assertEquals(listOf("LE VAN CUONG", "PHAM THI DUNG"), rows().map { it.customer_name })
    }

    @Test
    fun badgeHidesWhenItsCountDropsToZeroOnRefresh() {
        openHome()
        // The change is made in the store behind the API, so it only shows up after the activity
        // fetches again.
        api.store.applications.first { it.id == 3 }.unread = 0
        // Cycling through restart and resume triggers the refresh: card 6's badge disappears while
        // card 5 keeps its 2.
        controller.pause().stop().restart().start().resume()
        idle()
        assertEquals(listOf("2", null), listOf(R.id.txtNumberNotify5, R.id.txtNumberNotify6).map(::badge))
    }

    @Test
    fun waitingCardCountsLocalFoldersNotUploadedAndOpensThem() {
        localFolder("AN_111222333_0")
        // Both folders exist under newdocument, but the second is recorded as uploaded today, so
        // only the first counts as waiting and the total reads (1).
        storeUploaded(localFolder("BINH_222333444_0") to 0)
        openHome()
        assertEquals("(1)", text(R.id.txtTotalNumber))

        onPage<View>(1, R.id.cardView).performClick()
        // The waiting card starts ManageDocumentActivity for a result, with request code 10 and
        // iswaitingupload set.
        val started = shadowOf(home).nextStartedActivityForResult
        assertEquals(ManageDocumentActivity::class.java.name, started.intent.component?.className)
        assertTrue(started.intent.getBooleanExtra("iswaitingupload", false))
        assertEquals(10, started.requestCode)
    }

    @Test
    fun tilesInRecyclerListDashboardRouteLikeTheCards() {
        openHome()
        // The first resume runs before the pager makes its pages; the tiles come with the next.
        controller.pause().resume()
        idle()
        val tiles = onPage<RecyclerView>(1, R.id.recyclerListDashboard)
        val adapter = tiles.adapter as AdapterRecyclerListDashboard
        // There are nine tiles; tap finds a tile by its locale title, so the test does not depend
        // on tile order.
        assertEquals(9, adapter.itemCount)
        fun tap(title: String?) {
            tiles.findViewHolderForAdapterPosition(adapter.list.indexOfFirst { it.title == title })!!.itemView.performClick()
            idle()
        }

        tap(MainApplication.locale.waitingupload)
        val started = shadowOf(home).nextStartedActivity
        assertEquals(ManageDocumentActivity::class.java.name, started.component?.className)
        assertTrue(started.getBooleanExtra("iswaitingupload", false))

        // The SGB defer tile resets application 2 and leaves application 3, the reverse of card 6,
        // and filters the list to its single row.
        tap(MainApplication.locale.removeqdesgb)
        assertEquals(0, unread(2))
        assertEquals(1, unread(3))
        assertEquals(3, pager.currentItem)
        assertEquals(listOf("TRAN THI BINH"), rows().map { it.customer_name })
    }
}
