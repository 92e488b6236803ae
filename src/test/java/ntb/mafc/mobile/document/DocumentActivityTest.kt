/*
 * Drives DocumentActivity for a new application through its folder list. It checks the required
 * folders the screen starts with, adding an optional folder from the document picker, opening a
 * folder in GalleryActivity and deleting through the context menu. Rows are read with the base
 * class's rows helper, which lays out the RecyclerView, so each check sees the list as it is bound
 * at that moment. The other tests bind the picker's adapter by hand to see where a row's tick
 * comes from, and show where the document list comes from when the server is gone.
 */
package ntb.mafc.mobile.document

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CheckBox
import ntb.mafc.mobile.R
import ntb.mafc.mobile.activity.DocumentActivity
import ntb.mafc.mobile.activity.GalleryActivity
import ntb.mafc.mobile.customadapter.AdapterListDocument
import ntb.mafc.mobile.fragment.FragmentListDocument
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem

class DocumentActivityTest : DocumentTest() {

    /**
     * Maps each folder row by its name text. It is called afresh each time because adding or
     * deleting a folder rebinds the list.
     */
    private fun folders(activity: DocumentActivity) = rows(activity.findViewById(R.id.recylerDocUser), R.id.txtNameFolder)

    private fun delete(activity: DocumentActivity, folder: String) {
        folders(activity)[folder]!!.performLongClick()
        // The long click comes first, as a user opens the row's context menu before picking 2222,
        // the item these tests use to delete.
        activity.onContextItemSelected(RoboMenuItem(2222))
    }

    @Test
    fun requiredFoldersTickedDocumentsGalleryAndDelete() {
        val activity = openDocument("TRAN VAN B", "111222333")
        assertEquals(setOf("CK", "HK"), folders(activity).keys)

        activity.findViewById<View>(R.id.btnChoiceImportantFolder).performClick()
        idle()
        rows(activity.findViewById(R.id.recylerImportantUser), R.id.txtTitle)["Income proof"]!!.findViewById<View>(R.id.cbChoice).performClick()
        activity.findViewById<View>(R.id.btnSelect).performClick()
        idle()
        // TN is the folder that the ticked "Income proof" row adds, and the two required folders
        // stay.
        assertEquals(setOf("CK", "HK", "TN"), folders(activity).keys)

        folders(activity)["CK"]!!.performClick()
        val gallery = shadowOf(activity).nextStartedActivity
        assertEquals(GalleryActivity::class.java.name, gallery.component?.className)
        // The parentfolder extra is the document folder plus the folder name, here
        // newdocument/TRAN VAN B_111222333_0 with /CK added.
        assertEquals("newdocument/TRAN VAN B_111222333_0/CK", gallery.getStringExtra("parentfolder"))

        delete(activity, "CK")
        // Deleting a required folder is refused with errordeletefilerequired, while the optional
        // TN is removed both from the list and from disk.
        assertEquals(locale.errordeletefilerequired, lastToast())
        delete(activity, "TN")
        assertEquals(setOf("CK", "HK"), folders(activity).keys)
        assertFalse(file("newdocument/TRAN VAN B_111222333_0/TN").exists())
    }

    @Test
    fun recycledRowsTakeTheirTickFromTheDocument_andANullListShowsNone() {
        val activity = openDocument("A", "111222333")
        activity.findViewById<View>(R.id.btnChoiceImportantFolder).performClick()
        idle()
        val list = activity.findViewById<RecyclerView>(R.id.recylerImportantUser)
        val adapter = list.adapter as AdapterListDocument
        val row = adapter.onCreateViewHolder(list, 0)
        adapter.onBindViewHolder(row, 0)
        row.itemView.findViewById<CheckBox>(R.id.cbChoice).performClick()
        // Binding the same holder to row 1 must clear the box ticked for row 0, because the tick
        // comes from each document's is_required; the last check shows only the first entry
        // changed.
        adapter.onBindViewHolder(row, 1)
        assertFalse(row.itemView.findViewById<CheckBox>(R.id.cbChoice).isChecked)
        assertEquals(listOf(true, false), adapter.listDocumentEn!!.take(2).map { it.is_required })

        (activity.supportFragmentManager.findFragmentById(R.id.containerFileUser) as FragmentListDocument).showListDocument(null)
        // Giving showListDocument a null list leaves the adapter with zero rows rather than
        // failing.
        assertEquals(0, list.adapter!!.itemCount)
    }

    @Test
    fun documentListFallsBackToTheCachedListThenToAToast() {
        openDocument("A", "111222333")
        // The first open stores the list, so B's folders are still made from it after the server
        // stops; once listfile is cleared, C gets only a toast and no folders.
        api.stop()
        openDocument("B", "111222444")
        assertTrue(file("newdocument/B_111222444_0/HK").isDirectory)

        context.getSharedPreferences("listfile", 0).edit().clear().commit()
        openDocument("C", "111222555")
        assertNotNull(lastToast())
        assertFalse(file("newdocument/C_111222555_0/CK").exists())
    }
}
