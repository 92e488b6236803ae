/*
 * Tests HistoryActivity's three pages and DeferUploadedActivity against the data in the server's
 * store. Activities are opened from intents checked against the manifest, and pages are taken from
 * the history ViewPager's adapter. Lists are read by binding each position through the list's own
 * adapter and joining the texts of the row's TextViews. Dates are chosen through the real
 * DatePickerDialog and searches through the keyboard's search action, and failures are seen as
 * toasts after api.stop().
 */
package ntb.mafc.mobile.history

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.support.design.widget.TabLayout
import android.support.v4.app.DialogFragment
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import apistandin.AppRec
import apistandin.Upload
import java.time.LocalDate
import ntb.mafc.mobile.AppTest
import ntb.mafc.mobile.R
import ntb.mafc.mobile.activity.DeferUploadedActivity
import ntb.mafc.mobile.activity.HistoryActivity
import ntb.mafc.mobile.customadapter.ViewPagerHistory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast

class HistoryScreensTest : AppTest() {

    @Before
    fun login() = storeLogin("CC0001", "Abc@12345")

    /** Opens [screen] through an intent, checking that the manifest resolves it. */
    private fun <T : Activity> open(screen: Class<T>): T {
        val intent = Intent(context, screen)
        // resolveActivity gives null for an activity that is not in the manifest, so the test
        // fails here before the screen is built.
        assertNotNull(context.packageManager.resolveActivity(intent, 0))
        return Robolectric.buildActivity(screen, intent).setup().get().also { idle() }
    }

    private fun historyPage(activity: HistoryActivity, index: Int): View {
        val pager = activity.findViewById<ViewPager>(R.id.viewPagerHistory)
        pager.currentItem = index
        idle()
        // The page's view is read from the adapter's fragment list after the pager has moved to it
        // and idled.
        return (pager.adapter as ViewPagerHistory).listFragment[index].view!!
    }

    /** Each row of [list] as its texts joined by " | ", bound through the list's own adapter. */
    private fun rows(list: RecyclerView): List<String> {
        // A list with no adapter yet reads as empty.
        val adapter = list.adapter ?: return emptyList()
        return (0 until adapter.itemCount).map { i ->
            val holder = adapter.createViewHolder(list, adapter.getItemViewType(i))
            // Each position gets a fresh holder, so rows beyond the screen are read too and
            // nothing depends on layout.
            adapter.bindViewHolder(holder, i)
            val texts = ArrayList<String>()
            // Texts are gathered depth-first in child order, so the joined string follows the
            // row's layout.
            fun collect(v: View) {
                if (v is TextView) texts.add(v.text.toString())
                if (v is ViewGroup) (0 until v.childCount).forEach { collect(v.getChildAt(it)) }
            }
            collect(holder.itemView)
            texts.joinToString(" | ")
        }
    }

    /**
     * Keeps from each row only the part that starts with the "Tên khách hàng" label; first throws
     * if a row lacks it.
     */
    private fun names(list: RecyclerView) = rows(list).map { row -> row.split(" | ").first { it.startsWith("Tên khách hàng") } }

    /** Picks a date in the picker that [button] opens, as the user does. */
    private fun pickDate(activity: HistoryActivity, button: Button, year: Int, month: Int, day: Int) {
        button.performClick()
        idle()
        val picker = activity.supportFragmentManager.findFragmentByTag("dateDialog") as DialogFragment
        val dialog = picker.dialog as DatePickerDialog
        // DatePickerDialog counts months from 0, so month - 1 turns 3 into March.
        dialog.updateDate(year, month - 1, day)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    private fun toast(action: () -> Unit): String? {
        // Toasts are reset first, so the result is only the toast this action shows, or null.
        ShadowToast.reset()
        action()
        idle()
        return lastToast()
    }

    private fun search(edit: EditText, text: String) {
        edit.setText(text)
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idle()
    }

    @Test
    fun historyHasThreeTabsTitledFromTheLocale() {
        val tabs = open(HistoryActivity::class.java).findViewById<TabLayout>(R.id.tabLayout)
        assertEquals(listOf("Tải lên", "Trạng thái hồ sơ", "Trạng thái FinOne"),
            (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
    }

    @Test
    fun uploadedHistoryListsNewAppsFromThePickedStartDate() {
        val activity = open(HistoryActivity::class.java)
        val page = historyPage(activity, 0)
        pickDate(activity, page.findViewById(R.id.btnStartDate), 2024, 3, 1)
        // The button shows the date without padding, so 2024, 3, 1 becomes 2024-3-1.
        assertEquals("2024-3-1", page.findViewById<Button>(R.id.btnStartDate).text.toString())
        assertEquals(listOf("Tên khách hàng : DANG VAN GIANG | Số CMND : 678901234"),
            rows(page.findViewById(R.id.recyclerUploadHistory)))
    }

    @Test
    fun uploadedHistoryModeSwitchEmptiesAndQdeUsesBothDates() {
        val activity = open(HistoryActivity::class.java)
        val page = historyPage(activity, 0)
        val list = page.findViewById<RecyclerView>(R.id.recyclerUploadHistory)
        pickDate(activity, page.findViewById(R.id.btnStartDate), 2024, 3, 1)
        page.findViewById<View>(R.id.rdDefer).performClick()
        // Switching to defer mode empties the list; an end date of 17 March still finds nothing,
        // and 18 March brings BUI THI HOA.
        assertEquals(0, list.adapter!!.itemCount)
        pickDate(activity, page.findViewById(R.id.btnEndDate), 2024, 3, 17)
        assertEquals(0, list.adapter!!.itemCount)
        pickDate(activity, page.findViewById(R.id.btnEndDate), 2024, 3, 18)
        assertEquals(listOf("Tên khách hàng : BUI THI HOA | Số CMND : 789012345"), rows(list))
        api.stop()
        // With the server stopped, the next date pick shows the no-data toast.
        assertEquals("Không có dữ liệu", toast { pickDate(activity, page.findViewById(R.id.btnEndDate), 2024, 3, 19) })
    }

    @Test
    fun appStatusSearchesTodayFirstThenByCustomerIdInItsOwnList() {
        val today = LocalDate.now().toString()
        // An application dated today is added, so the page's first search, by date, finds it
        // without any picking.
        api.store.applications.add(AppRec(id = 99, sale_code = "CC0001", customer_name = "TODAY NAME",
            customer_id = "111222333", flag = "IN PROGRESS", date = today, last_time = today))
        val page = historyPage(open(HistoryActivity::class.java), 1)
        val byDate = page.findViewById<RecyclerView>(R.id.recyclerSearchOnDate)
        assertEquals(listOf("Tên khách hàng : TODAY NAME"), names(byDate))

        page.findViewById<View>(R.id.rdSearchOnId).performClick()
        // Choosing search by id swaps which container is visible.
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.containerSearchOnID).visibility)
        assertEquals(View.GONE, page.findViewById<View>(R.id.containerSearchOnDate).visibility)
        search(page.findViewById(R.id.edSearchIDCustomer), "123456789")
        assertEquals(listOf("Mã hồ sơ F1 : 10000001 | Tên khách hàng : NGUYEN VAN AN | Lý do :  | " +
            "Ngày : 2024-03-01 | Trạng thái : PROCESSING"), rows(page.findViewById(R.id.recyclerSearchOnID)))
        // The id search fills its own list, so the date list keeps its one row.
        assertEquals(1, byDate.adapter!!.itemCount)
    }

    @Test
    fun appStatusSpinnerSendsTheStatusAtItsPositionAndFailuresShowEmptyData() {
        val activity = open(HistoryActivity::class.java)
        val page = historyPage(activity, 1)
        val spinner = page.findViewById<Spinner>(R.id.spinnerStatus)
        val byDate = page.findViewById<RecyclerView>(R.id.recyclerSearchOnDate)
        pickDate(activity, page.findViewById(R.id.btnStartDate), 2024, 3, 1)
        // From 1 March the date list holds seven applications; position 1 of the spinner is "Lỗi",
        // and selecting it leaves only VO THI PHUONG.
        assertEquals(7, byDate.adapter!!.itemCount)
        assertEquals("Lỗi", spinner.adapter.getItem(1))
        spinner.setSelection(1)
        idle()
        assertEquals(listOf("Tên khách hàng : VO THI PHUONG"), names(byDate))
        api.stop()
        // After api.stop() an id search fails with the no-data toast.
        assertEquals("Không có dữ liệu", toast { search(page.findViewById(R.id.edSearchIDCustomer), "123456789") })
    }

    @Test
    fun finOneSearchesByCustomerIdAndClearsTheField() {
        val page = historyPage(open(HistoryActivity::class.java), 2)
        val field = page.findViewById<EditText>(R.id.edSearch)
        search(field, "234567890")
        assertEquals(listOf("Tên khách hàng : LE VAN CUONG"), names(page.findViewById(R.id.recyclerStatusFinoneHistory)))
        // The search field is cleared after a search.
        assertEquals("", field.text.toString())
    }

    @Test
    fun finOneSwitchEmptiesSearchesByIdf1AndFailureEmpties() {
        val page = historyPage(open(HistoryActivity::class.java), 2)
        val field = page.findViewById<EditText>(R.id.edSearch)
        val list = page.findViewById<RecyclerView>(R.id.recyclerStatusFinoneHistory)
        search(field, "234567890")
        page.findViewById<View>(R.id.rdSearchOnIDF1).performClick()
        // Switching to search by IDF1 empties the list, and a failed search below also leaves it
        // empty.
        assertEquals(0, list.adapter!!.itemCount)
        search(field, "10000005")
        assertEquals(listOf("Tên khách hàng : HOANG VAN EM"), names(list))
        api.stop()
        assertEquals("Không có dữ liệu", toast { search(field, "10000005") })
        assertEquals(0, list.adapter!!.itemCount)
    }

    @Test
    fun deferUploadedListsTheUsersDefers() {
        val activity = open(DeferUploadedActivity::class.java)
        assertEquals(listOf("BUI THI HOA | Số CMND : 789012345 | Ngày : 2024-03-18 | Lý do : Added income proof"),
            rows(activity.findViewById(R.id.recyclerListQDE)))
        // The progress bar is hidden once the list has loaded.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.progressBar).visibility)
    }

    @Test
    fun deferUploadedSearchPrefersNameThenIdThenTime() {
        // A second defer is added whose name holds digits and whose date is 2024-03-19, so a query
        // can match a name, an id or a date.
        api.store.uploads.add(Upload(id = 9, user = "CC0001", customer_id = "123123123", customer_name = "LE VAN 789",
            date = "2024-03-19", type = "HOSOBOSUNG"))
        val activity = open(DeferUploadedActivity::class.java)
        val list = activity.findViewById<RecyclerView>(R.id.recyclerListQDE)
        val edit = activity.findViewById<EditText>(R.id.edSearch)
        // The text is set without an editor action, so the filtering follows the text change; the
        // first part of each row is the name.
        val shown = { text: String -> edit.setText(text); rows(list).map { it.substringBefore(" | ") } }
        // 789 is in the name LE VAN 789 and in BUI THI HOA's id 789012345, but only the name match
        // shows. 0123 is only in 789012345, and 03-19 is only in the added date.
        assertEquals(listOf("LE VAN 789"), shown("789"))
        assertEquals(listOf("BUI THI HOA"), shown("0123"))
        assertEquals(listOf("LE VAN 789"), shown("03-19"))
        assertEquals(listOf("LE VAN 789"), shown("zzz"))
        // A blank query shows both defers.
        assertEquals(listOf("BUI THI HOA", "LE VAN 789"), shown(" "))
    }

    @Test
    fun deferUploadedFailureShowsServerError() {
        api.stop()
        ShadowToast.reset()
        val activity = open(DeferUploadedActivity::class.java)
        assertEquals("Lỗi dữ liệu từ máy chủ, vui lòng thử lại sau", lastToast())
        // A failed load shows the server-error toast and still hides the progress bar.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.progressBar).visibility)
    }
}
