/*
 * Tests the QDE list page (pager index 3) as opened from dashboard cards. API rows are merged with
 * WAITING UPLOAD rows built from local folders, and the tests cover search filtering, what a row
 * tap starts, and how the adapter rebinds a view holder. openList clicks a card on page 1 and
 * drains queued work so the page switch and the load are complete. names() reads customer names
 * from the rows the list currently shows. Offline loading is checked through the toast and an
 * empty list.
 */
package ntb.mafc.mobile.home

import android.view.View
import android.widget.TextView
import ntb.mafc.mobile.R
import ntb.mafc.mobile.activity.DetailNotificationActivity
import ntb.mafc.mobile.customadapter.AdapterListQDE
import ntb.mafc.mobile.entity.DashBoard
import ntb.mafc.mobile.manager.MainApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class FragmentListQDETest : HomeTest() {

    private fun names() = rows().map { it.customer_name }

    /**
     * Each card opens the list with its own filter: cardView8 shows every flag but UPLOAD,
     * cardView1 only UPLOAD.
     */
    private fun openList(card: Int) {
        onPage<View>(1, card).performClick()
        idle()
    }

    @Test
    fun listsApiRowsAndWaitingFolders_searchesAndOpensDetail() {
        // A folder named <name>_<customer id>_0 under newdocument becomes a WAITING UPLOAD row,
        // appended after the API rows.
        localFolder("NGUYEN VAN B_111222333_0")
        openHome()
        openList(R.id.cardView8)
        assertEquals(3, pager.currentItem)
        // Every flag but UPLOAD, then the folder waiting for upload.
        assertEquals(listOf("NGUYEN VAN AN", "TRAN THI BINH", "LE VAN CUONG", "PHAM THI DUNG", "HOANG VAN EM",
            "VO THI PHUONG", "BUI THI HOA", "NGUYEN VAN B"), names())
        assertEquals("WAITING UPLOAD", rows().last().flag)

        // This matches the folder row's customer ID, 111222333.
        search("111222333")
        assertEquals(listOf("NGUYEN VAN B"), names())
        search("XYZ")
        // When nothing matches, the list is empty and showResult becomes visible with the
        // emptydata text.
        onPage<TextView>(3, R.id.showResult).run { assertEquals(MainApplication.locale.emptydata, text.toString()); assertEquals(View.VISIBLE, visibility) }
        search("")
        // Clearing the search brings back all eight rows.
        assertEquals(8, rows().size)

        search("LE VAN CUONG")
        // Tapping a non-UPLOAD row starts DetailNotificationActivity for a result with code 123.
        // Building that activity from the same intent shows the row's name and the defer button.
        tapRow(0)
        val started = shadowOf(home).nextStartedActivityForResult
        assertEquals(123, started.requestCode)
        val detail = Robolectric.buildActivity(DetailNotificationActivity::class.java, started.intent).setup().get()
        assertEquals("LE VAN CUONG", detail.findViewById<TextView>(R.id.txtCustomerName).text.toString())
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.btnDefer).visibility)
    }

    @Test
    fun searchShowsOnlyTheFirstFieldThatMatches() {
        localFolder("12345_000000000_0")
        openHome()
        openList(R.id.cardView8)
        // The folder's name and the ID 123456789 both hold "12345": the name wins.
        search("12345")
        assertEquals(listOf("12345"), names())    }

    @Test
    fun waitingFolderNamesAreReadFromTheEnd() {
        localFolder("LE_VAN_111222444_0")
        // The name is split from the end: for LE_VAN_111222444_0 the last part is dropped, the
        // part before it is the customer ID, and the rest, underscores included, is the name. AN
        // has no separator, so its ID comes out empty.
        localFolder("AN")
        openHome()
        openList(R.id.cardView8)
        assertEquals(setOf("LE_VAN" to "111222444", "AN" to ""),
            rows().filter { it.flag == "WAITING UPLOAD" }.map { it.customer_name to it.customer_id }.toSet())
    }

    @Test
    fun uploadFilterShowsUploadRowsOnly_whichOpenNothing_andSearchStaysInTheFilter() {
        localFolder("NGUYEN VAN B_111222333_0")
        openHome()
        // Under the UPLOAD filter a tap starts nothing. Searching for the waiting folder's name
        // finds nothing, because the search stays inside the filter.
        openList(R.id.cardView1)
        assertEquals(listOf("DANG VAN GIANG"), names())
        tapRow(0)
        assertNull(shadowOf(home).nextStartedActivity)
        search("NGUYEN")
        assertEquals(View.VISIBLE, onPage<TextView>(3, R.id.showResult).visibility)
    }

    @Test
    fun recycledRowShowsTheLinesItsNewItemHas() {
        openHome()
        val bare = DashBoard().apply { flag = "UPLOAD" }
        val full = DashBoard().apply { flag = "IN PROGRESS"; reason_sgb = "Missing ID"; app_id = "10000001" }
        val adapter = AdapterListQDE(home, listOf(bare, full))
        // pager serves only as the parent ViewGroup the row is inflated into.
        val row = adapter.onCreateViewHolder(pager, 0)
        // Binding the same holder to a bare row and then to a full one mimics recycling: lines the
        // first bind hid must become visible again on the second.
        adapter.onBindViewHolder(row, 0)
        adapter.onBindViewHolder(row, 1)
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.VISIBLE),
            listOf(R.id.txtReason, R.id.txtIDF1, R.id.txtLastStatus).map { row.itemView.findViewById<View>(it).visibility })
    }

    @Test
    fun offlineListLoadsNothingAndSaysSo() {
        openHome()
        // Going offline only after the home page has loaded means that only the list's own request
        // meets the missing connection.
        offline()
        openList(R.id.cardView2)
        assertEquals(MainApplication.locale.checkinternet, lastToast())
        assertEquals(0, rows().size)
    }
}
