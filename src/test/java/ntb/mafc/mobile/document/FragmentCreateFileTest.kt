/*
 * Exercises the home screen's create-file page in both its modes, the new-application form and the
 * QDE lookup, which the rdQDE radio button switches between. Each test opens HomePageActivity,
 * takes the page's view from the ViewPager adapter, fills its EditTexts and clicks. It then reads
 * the next started intent and the last toast. A null intent means the page refused to move on. A
 * non-null intent carries the extras DocumentActivity opens with, and the folder it names is
 * checked on disk.
 */
package ntb.mafc.mobile.document

import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import ntb.mafc.mobile.R
import ntb.mafc.mobile.activity.DocumentActivity
import ntb.mafc.mobile.activity.HomePageActivity
import ntb.mafc.mobile.entity.Defer
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class FragmentCreateFileTest : DocumentTest() {
    private lateinit var home: HomePageActivity
    private lateinit var page: View

    /** Opens the home screen's "create file" page (page 2 of its ViewPager). */
    private fun openPage(qde: Boolean = false) {
        home = Robolectric.buildActivity(HomePageActivity::class.java).setup().get()
        idle()
        // The view is taken straight from the adapter's fragment list at index 2; the pager is not
        // moved to it.
        page = home.viewPagerAdapter!!.listFragment[2].view!!
        // The QDE radio button must be clicked before the QDE fields are typed into or searched.
        if (qde) page.findViewById<View>(R.id.rdQDE).performClick()
    }

    private fun type(id: Int, text: String) = page.findViewById<EditText>(id).setText(text)
    private fun text(id: Int) = page.findViewById<EditText>(id).text.toString()

    private fun click(button: Int): Intent? {
        page.findViewById<View>(button).performClick()
        idle()
        // nextStartedActivity removes the intent it returns, so each click sees only the intent it
        // started, or null.
        return shadowOf(home).nextStartedActivity
    }

    private fun create(name: String, id: String): Intent? {
        type(R.id.edCustomerNameNew, name)
        type(R.id.edCustomerIDNew, id)
        return click(R.id.btnCreateFile)
    }

    private fun search(field: Int, text: String) {
        type(field, text)
        // Searches run from the keyboard's search action rather than a button, so the EditText's
        // editor action is fired directly.
        page.findViewById<EditText>(field).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idle()
    }

    @Test
    fun newFileIsCheckedOnlineAndOpensItsDocumentScreen() {
        openPage()
        // Input in lower case comes back upper case in the folder name: "tran van b" with
        // 111222333 becomes TRAN VAN B_111222333_0.
        val next = create("tran van b", "111222333")!!
        assertEquals(DocumentActivity::class.java.name, next.component?.className)
        assertEquals("newdocument/TRAN VAN B_111222333_0", next.getStringExtra("nameFolderTwo"))
        assertFalse(next.getBooleanExtra("isdefer", true))
        assertTrue(file("newdocument/TRAN VAN B_111222333_0").isDirectory)
        // The customer id is also stored in the userinfo preferences under customerid.
        assertEquals("111222333", context.getSharedPreferences("userinfo", 0).getString("customerid", null))
    }

    @Test
    fun newFileRulesAndServerChecksShowTheirTexts() {
        openPage()
        // A five-digit id is refused with two toasts and no intent.
        assertNull(create("A", "12345"))
        // the ID text, then the caller's "empty" text
        assertTrue(ShadowToast.showedToast(locale.erroridcustomer))
        assertEquals(2, ShadowToast.shownToastCount())
        assertEquals(locale.errorempty, lastToast())
        // A blank name is refused with the same errorempty text.
        assertNull(create(" ", "123456789"))
        assertEquals(locale.errorempty, lastToast())

        // Each of these ids is refused by a server check with its own text: a duplicate
        // application, an overdue loan, and, for an id containing a letter, invalidcmnd.
        assertNull(create("A", "123456789"))
        assertTrue(lastToast()!!.startsWith("Customer ID 123456789 already has an application"))
        assertNull(create("A", "999999999"))
        assertEquals("Customer has an overdue loan", lastToast())
        assertNull(create("A", "12345678X"))
        assertEquals(locale.invalidcmnd, lastToast())

        // the duplicate check passes, then the server is gone for the tool check
        type(R.id.edCustomerNameNew, "A")
        type(R.id.edCustomerIDNew, "111222333")
        page.findViewById<View>(R.id.btnCreateFile).performClick()
        // api.stop() sits between the click and idle(), so the request already sent passes and the
        // next one fails.
        api.stop()
        idle()
        assertEquals(locale.errorchecktoolcmnd, lastToast())
    }

    @Test
    fun existingLocalFolderOrNoInternetSkipsTheChecks() {
        // A folder already on disk for this name and id is reopened without the server checks,
        // even though 999999999 is refused online above.
        file("newdocument/A_999999999_0").mkdirs()
        openPage()
        assertEquals("newdocument/A_999999999_0", create("a", "999999999")!!.getStringExtra("nameFolderTwo"))
        // With no internet, even the duplicate id 123456789 is accepted and its folder is made.
        offline()
        assertNotNull(create("b", "123456789"))
        assertTrue(file("newdocument/B_123456789_0").isDirectory)
    }

    @Test
    fun qdeLookupByCustomerIdOpensTheDeferForEditing() {
        openPage(qde = true)
        search(R.id.edCustomerIDQDE, "234567890")
        // A customer-id search fills both fields: 234567890 gives LE VAN CUONG and IDF1 10000003.
        assertEquals("LE VAN CUONG/10000003", text(R.id.edCustomerNameQDE) + "/" + text(R.id.edIDF1QDE))

        val next = click(R.id.btnEditFile)!!
        assertTrue(next.getBooleanExtra("isdefer", false))
        assertEquals("defer/LE VAN CUONG_234567890_0", next.getStringExtra("nameFolderTwo"))
        val defer = next.getParcelableExtra<Defer>("defer")!!
        assertEquals("10000003", defer.idf1)
        // A Defer found through an IDF1 carries no management_id.
        assertNull(defer.management_id)
        assertTrue(file("defer/LE VAN CUONG_234567890_0").isDirectory)
    }

    @Test
    fun lookupFailuresClearTheFormAndShowTheirTexts() {
        openPage(qde = true)
        search(R.id.edIDF1QDE, "10009999")
        assertEquals(locale.errorsearchdata, lastToast())
        search(R.id.edCustomerIDQDE, "123456789")
        assertEquals("No open defer for customer ID 123456789", lastToast())
        // found, then refused by the SGB check as expired
        search(R.id.edCustomerIDQDE, "345678901")
        assertTrue(lastToast()!!.contains("expired"))
        // A refused lookup clears the form, so the edit button then has no matching lookup and
        // shows errorinputsearchqde.
        assertEquals("", text(R.id.edCustomerNameQDE))
        assertNull(click(R.id.btnEditFile))
        assertEquals(locale.errorinputsearchqde, lastToast())
    }

    @Test
    fun editNeedsAMatchingLookupAndChecksExpiryOnlyWithAnIdf1() {
        openPage(qde = true)
        search(R.id.edCustomerIDQDE, "234567890")
        // Changing the id or IDF1 after a successful lookup breaks the match, so editing is
        // refused.
        type(R.id.edCustomerIDQDE, "234567891")
        type(R.id.edIDF1QDE, "1")
        assertNull(click(R.id.btnEditFile))
        assertEquals(locale.errorinputsearchqde, lastToast())

        // An IDF1 found by search is still checked for expiry on edit; 10000004 is expired, and
        // the refusal clears the IDF1 field.
        search(R.id.edIDF1QDE, "10000004")
        assertNull(click(R.id.btnEditFile))
        assertEquals(locale.expired, lastToast())
        assertEquals("", text(R.id.edIDF1QDE))

        // The 12-digit id has no IDF1, so its Defer has idf1 "-1" and management id 5001, and it
        // opens without the expiry refusal.
        search(R.id.edCustomerIDQDE, "079123456789")
        val defer = click(R.id.btnEditFile)!!.getParcelableExtra<Defer>("defer")!!
        assertEquals("-1", defer.idf1)
        assertEquals(5001L, defer.management_id)
    }
}
