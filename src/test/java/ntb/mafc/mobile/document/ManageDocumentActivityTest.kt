/*
 * Tests ManageDocumentActivity, which lists customer folders under newdocument and lets the user
 * rename, delete or reopen one. Folders are created on disk before the screen opens, and rows are
 * read by folder name. Context-menu actions are picked after a long click on the row, with 1111
 * used for rename and 2222 for delete. The iswaitingupload extra chooses the mode: with it,
 * waiting folders can be changed; without it, edits are refused.
 */
package ntb.mafc.mobile.document

import android.content.Intent
import android.support.v4.app.DialogFragment
import android.view.View
import android.widget.EditText
import ntb.mafc.mobile.R
import ntb.mafc.mobile.activity.DocumentActivity
import ntb.mafc.mobile.activity.ManageDocumentActivity
import ntb.mafc.mobile.model.FileModel
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem

class ManageDocumentActivityTest : DocumentTest() {

    private fun open(waiting: Boolean = true) = Robolectric.buildActivity(ManageDocumentActivity::class.java,
            Intent(context, ManageDocumentActivity::class.java).putExtra("iswaitingupload", waiting)).setup().get()

    private fun folders(activity: ManageDocumentActivity) = rows(activity.findViewById(R.id.recyclerListManageDocument), R.id.txtFolderName)

    private fun menu(activity: ManageDocumentActivity, folder: String, item: Int) {
        folders(activity)[folder]!!.performLongClick()
        // The long click must come before onContextItemSelected so the menu acts on that row.
        activity.onContextItemSelected(RoboMenuItem(item))
        idle()
    }

    private fun rename(activity: ManageDocumentActivity, folder: String, name: String, id: String) {
        menu(activity, folder, 1111)
        val view = (activity.supportFragmentManager.findFragmentByTag("dialogrename") as DialogFragment).view!!
        // The rename dialog starts with the folder's name part, that is, everything before the
        // last two underscores, so LE_VAN_111222333_0 shows LE_VAN.
        assertEquals(folder.substringBeforeLast('_').substringBeforeLast('_'), view.findViewById<EditText>(R.id.edFolderName).text.toString())
        view.findViewById<EditText>(R.id.edFolderName).setText(name)
        view.findViewById<EditText>(R.id.edCMND).setText(id)
        view.findViewById<View>(R.id.btnAgree).performClick()
        idle()
    }

    @Test
    fun waitingFoldersAreListedRenamedDeletedAndReopened() {
        file("newdocument/AN_111222333_0").mkdirs()
        file("newdocument/BINH_111222444_0").mkdirs()
        // CUONG's folder is recorded as uploaded through FileModel, so the waiting list leaves it
        // out.
        FileModel().saveFileUploadToJSON(file("newdocument/CUONG_111222555_0").apply { mkdirs() })
        val activity = open()
        assertEquals(setOf("AN_111222333_0", "BINH_111222444_0"), folders(activity).keys)

        rename(activity, "AN_111222333_0", "an moi", "111222666")
        menu(activity, "BINH_111222444_0", 2222)
        // A renamed folder is rebuilt as the upper-cased name, the new id and _0; BINH is gone
        // after delete.
        assertEquals(setOf("AN MOI_111222666_0"), folders(activity).keys)

        folders(activity)["AN MOI_111222666_0"]!!.performClick()
        idle()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(DocumentActivity::class.java.name, next.component?.className)
        assertEquals("newdocument/AN MOI_111222666_0", next.getStringExtra("nameFolderTwo"))
        // Opening a folder starts DocumentActivity with its path and finishes this screen.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun folderNamesAreReadFromTheEnd_andShortOnesNeitherOpenNorCrash() {
        file("newdocument/LE_VAN_111222333_0").mkdirs()
        // AN_111222444 has only two underscore parts, so clicking it opens nothing and raises no
        // error.
        file("newdocument/AN_111222444").mkdirs()
        val activity = open()
        folders(activity)["AN_111222444"]!!.performClick()
        idle()
        assertNull(shadowOf(activity).nextStartedActivity)

        rename(activity, "LE_VAN_111222333_0", "le_van", "111222555")
        rename(activity, "AN_111222444", "AN", "111222444")
        // Renaming keeps the third part as it was. LE_VAN_..._0 keeps _0, while AN_111222444 has
        // none and becomes AN_111222444_ with an empty last part.
        assertEquals(setOf("LE_VAN_111222555_0", "AN_111222444_"), folders(activity).keys)
        folders(activity)["LE_VAN_111222555_0"]!!.performClick()
        idle()
        assertEquals("newdocument/LE_VAN_111222555_0", shadowOf(activity).nextStartedActivity.getStringExtra("nameFolderTwo"))
    }

    @Test
    fun renameRulesDuplicateCustomerAndReadOnlyMode() {
        file("newdocument/AN_123456789_0").mkdirs()
        val activity = open()
        // A four-digit id is refused with erroridcustomer and a blank name with errorempty; the
        // folder keeps its name, as the click below shows.
        rename(activity, "AN_123456789_0", "AN", "1234")
        assertEquals(locale.erroridcustomer, lastToast())
        rename(activity, "AN_123456789_0", " ", "111222333")
        assertEquals(locale.errorempty, lastToast())

        folders(activity)["AN_123456789_0"]!!.performClick()
        idle()
        // Opening a folder runs the server's duplicate check, and 123456789 already has an
        // application, so nothing starts.
        assertTrue(lastToast()!!.startsWith("Customer ID 123456789 already has an application"))
        assertNull(shadowOf(activity).nextStartedActivity)

        // A screen opened without iswaitingupload refuses delete with errorpermissionedit, and the
        // folder stays on disk.
        open(waiting = false).onContextItemSelected(RoboMenuItem(2222))
        assertEquals(locale.errorpermissionedit, lastToast())
        assertTrue(file("newdocument/AN_123456789_0").exists())
    }
}
