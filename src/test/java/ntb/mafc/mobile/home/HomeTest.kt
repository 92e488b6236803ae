/*
 * Base class for the home tests. openHome stores a login, builds HomePageActivity and keeps its
 * ActivityController, so subclasses can drive the lifecycle. Pages are reached through the
 * ViewPagerAdapter's fragment list by index: the tests use 0 for user info, 1 for the dashboard, 2
 * for documents and 3 for the QDE list. The remaining helpers make local folders and write or read
 * the listfileupload preference in the same JSON shape the app uses.
 */
package ntb.mafc.mobile.home

import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import ntb.mafc.mobile.AppTest
import ntb.mafc.mobile.R
import ntb.mafc.mobile.activity.HomePageActivity
import ntb.mafc.mobile.customadapter.AdapterListQDE
import ntb.mafc.mobile.customadapter.ViewPagerAdapter
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** Opens HomePageActivity after a login and reaches into its four pages. */
abstract class HomeTest : AppTest() {
    /**
     * Assigned only by openHome, so home, pager and every page helper fail if they are used before
     * openHome is called.
     */
    lateinit var controller: ActivityController<HomePageActivity>
    val home: HomePageActivity get() = controller.get()
    val pager: ViewPager get() = home.findViewById(R.id.viewPager)

    fun openHome() {
        storeLogin("CC0001", "Abc@12345")
        // setup runs create through resume; idle then drains the work that the first resume
        // queued.
        controller = Robolectric.buildActivity(HomePageActivity::class.java).setup()
        idle()
    }

    fun page(i: Int): Fragment = (pager.adapter as ViewPagerAdapter).listFragment[i]

    /**
     * view is null until the pager has created that fragment's view, and the !! turns that into a
     * test failure.
     */
    fun <T : View> onPage(i: Int, id: Int): T = page(i).view!!.findViewById(id)

    /** The rows the QDE list page shows. */
    fun rows() = idle().let { (onPage<RecyclerView>(3, R.id.recyclerListQDE).adapter as AdapterListQDE).listQDE }

    /**
     * Only laid-out rows have a view holder, so the position must be on screen.
     */
    fun tapRow(position: Int) {
        onPage<RecyclerView>(3, R.id.recyclerListQDE).findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
    }

    fun search(text: String) {
        // setText fires the search field's text watcher; idle lets the filter apply.
        onPage<EditText>(3, R.id.edSearch).setText(text)
        idle()
    }

    /** A local folder under newdocument, named as the create page names it. */
    fun localFolder(name: String) = File(context.filesDir, "newdocument/$name").apply { mkdirs() }

    /**
     * Mode 0 is Context.MODE_PRIVATE; the list is stored under the key listfile as a JSON array of
     * path and dateupload pairs.
     */
    private val uploaded get() = context.getSharedPreferences("listfileupload", 0)

    /** Stores folders as uploaded [age] days ago, the way FileModel.saveFileUploadToJSON does. */
    fun storeUploaded(vararg folders: Pair<File, Int>) {
        // Each date is today minus age days, formatted yyyy-MM-dd, so an age of 0 means uploaded
        // today.
        val day = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
        val list = folders.map { (f, age) ->
            JSONObject().put("path", f.absolutePath).put("dateupload", day.format(Calendar.getInstance().apply { add(Calendar.DATE, -age) }.time))
        }
        uploaded.edit().putString("listfile", JSONArray(list).toString()).commit()
    }

    /**
     * Returns the stored paths in their saved order, so they can be compared with the folders that
     * cleanup kept.
     */
    fun uploadedPaths() = JSONArray(uploaded.getString("listfile", "")).run { (0 until length()).map { getJSONObject(it)["path"] } }
}
