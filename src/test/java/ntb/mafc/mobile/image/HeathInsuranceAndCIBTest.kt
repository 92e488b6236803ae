/*
 * Drives the two web-page capture screens under Robolectric: a health-insurance card lookup and a
 * credit-report login. Each one is reached from a gallery folder and ends with a JPEG saved into
 * that folder. Each test starts from the app's own entry point, which is the gallery camera button
 * or the home page's CIB button and its account dialog. It then builds the capture activity from
 * the intent that was started and fires the WebViewClient callbacks by hand. Finally it checks the
 * scripts injected into the page and the size of the saved file. NATIVE graphics mode is needed so
 * real JPEGs can be encoded and measured.
 */
package ntb.mafc.mobile.image

import android.content.Context
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.net.Uri
import android.support.v7.app.AlertDialog
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.EditText
import java.io.File
import ntb.mafc.mobile.AppTest
import ntb.mafc.mobile.R
import ntb.mafc.mobile.activity.*
import ntb.mafc.mobile.manager.MainApplication.Companion.locale
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/** The two captures of outside pages: the health-insurance card lookup and the CIC report. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HeathInsuranceAndCIBTest : AppTest() {
    /**
     * The exact URL the CIB screen is expected to load first, and the only URL whose
     * onPageFinished gets the login scripts.
     */
    private val cicLogin = "https://cic.org.vn/ACBBox-CIC-External/faces/Login"
    /**
     * Read afresh on each access, so every check sees what the CIB dialog has just written under
     * the keys username and password.
     */
    private val account get() = context.getSharedPreferences("accountcib", Context.MODE_PRIVATE)

    /** A page view that records the scripts the app runs in it. */
    private class Page(context: Context) : WebView(context) {
        val scripts = ArrayList<String>()
        // Swallows each javascript: URL as a string instead of running it, so the injected scripts
        // can be compared in the order they came.
        override fun loadUrl(url: String) { scripts += url }
    }

    private fun View.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /**
     * Fills both fields and presses Agree, then idles the main looper so that the toast and any
     * dismissal have happened before the caller asserts.
     */
    private fun View.saveAccount(user: String, password: String) {
        type(R.id.edUserNameCIC, user)
        type(R.id.edPasswordCIC, password)
        findViewById<View>(R.id.btnAgree).performClick()
        idle()
    }

    @Test
    fun cardLookupIsFilledOnceLoadedAndCapturedIntoTheFolder() {
        // BHYT is the folder name; the capture is later looked for under
        // newdocument/111222333/BHYT.
        val gallery = openGallery("BHYT")
        gallery.findViewById<View>(R.id.btnOpenCamera).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(BUTTON_POSITIVE).performClick()
        idle()
        val form = gallery.supportFragmentManager.findFragmentByTag("dialogHeath")!!.view!!
        form.type(R.id.edIDHeathInsurance, "HS4010123456789")
        // The quotes in the name check escaping: in the evaluated script they must arrive
        // backslash-escaped inside a double-quoted JavaScript string.
        form.type(R.id.edUserNameHeath, "Nguyễn Văn \"A\"")
        form.type(R.id.edBirthDay, "01-02-1990")
        form.findViewById<View>(R.id.btnAgree).performClick()
        idle()

        // The lookup screen is built from the exact intent the gallery started, so it receives
        // whatever the form put into that intent.
        val lookup = Robolectric.buildActivity(HeathInsuranceActivity::class.java, shadowOf(gallery).nextStartedActivity).setup().get()
        val web = lookup.findViewById<WebView>(R.id.webview)
        val url = "https://baohiemxahoi.gov.vn/tracuu/pages/tra-cuu-thoi-han-su-dung-the-bhyt.aspx"
        assertEquals(url, shadowOf(web).lastLoadedUrl)
        // a failed icon leaves the page loading
        shadowOf(web).webViewClient.onReceivedError(web, object : WebResourceRequest {
            // isForMainFrame is false, so this is a failed sub-resource; the loading dialog tagged
            // dialog must stay and no toast may appear.
            override fun getUrl() = Uri.parse("$url/favicon.ico"); override fun isForMainFrame() = false
            override fun isRedirect() = false; override fun hasGesture() = false
            override fun getMethod() = "GET"; override fun getRequestHeaders() = emptyMap<String, String>()
        }, null)
        assertNotNull(lookup.supportFragmentManager.findFragmentByTag("dialog"))
        assertNull(lastToast())
        // Only onPageFinished on the lookup URL fills the form: the script must set all three
        // inputs, and the loading dialog must then be gone.
        shadowOf(web).webViewClient.onPageFinished(web, url)
        idle()
        val js = shadowOf(web).lastEvaluatedJavascript
        // Each entry is a piece of the evaluated script, written with Kotlin escaping; for
        // example, the name's quote must appear as \" in the JavaScript.
        for (field in listOf("txtMaThe').value = \"HS4010123456789\"", "txtHoTen').value = \"Nguyễn Văn \\\"A\\\"\"", "txtNgaySinh').value = \"01-02-1990\""))
            assertTrue(js, js.contains(field))
        assertNull(lookup.supportFragmentManager.findFragmentByTag("dialog"))

        // Gives the web view a real frame and 1200 px of content; the idle lets the layout pass
        // run before the capture.
        web.showPage(1200)
        idle()
        lookup.findViewById<View>(R.id.btnCapture).performClick()
        assertEquals(locale.saveimagesuccess, lastToast())
        assertTrue(lookup.isFinishing)
        val saved = File(context.filesDir, "newdocument/111222333/BHYT").listFiles()!!.single()
        assertTrue(saved.name.matches(Regex("screenshootBHYT_\\d+\\.jpg")))
        // The view's width by the full 1200 px content height, so the capture covers all the
        // content and not just the visible frame.
        assertEquals("${web.width}x1200", size(saved))
    }

    @Test
    fun cicAccountNeedsBothFieldsAndIsFilledOnTheLoginPageThenTheCaptureReplacesTheFolderImage() {
        // Logs in with this sale code before the home page is built.
        storeLogin("CC0001", "3edbb4dad6761c02693d7171b3824fed")
        val home = Robolectric.buildActivity(HomePageActivity::class.java).setup().get()
        idle()
        home.viewPagerAdapter!!.listFragment[0].view!!.findViewById<View>(R.id.btnCIB).performClick()
        idle()
        val dialog = home.supportFragmentManager.findFragmentByTag("dialogCIB")!!.view!!
        // Each pair leaves one field empty; each must give the username/password error and store
        // neither key.
        for ((user, password) in listOf("" to "secret", "cic_user" to "")) {
            dialog.saveAccount(user, password)
            assertEquals(locale.errorusernamepassword, lastToast())
            assertFalse(account.contains("username") || account.contains("password"))
        }
        // The apostrophe tests escaping into the single-quoted login script, where it must appear
        // as \'.
        dialog.saveAccount("cic_user", "p@ss'1")
        assertEquals("cic_user", account.getString("username", null))
        assertEquals("p@ss'1", account.getString("password", null))
        assertNull(home.supportFragmentManager.findFragmentByTag("dialogCIB"))

        // A 20x20 image already in the CIB folder; since the folder must afterwards hold exactly
        // one file matching cib_<digits>.jpg, the capture replaces it instead of adding beside it.
        val old = File(context.filesDir, "newdocument/111222333/CIB/cib_1.jpg").writeJpeg(20, 20)
        val gallery = openGallery("CIB")
        gallery.findViewById<View>(R.id.btnOpenCamera).performClick()
        val cib = Robolectric.buildActivity(CIBActivity::class.java, shadowOf(gallery).nextStartedActivity).setup().get()
        val web = cib.findViewById<WebView>(R.id.webview)
        assertEquals(cicLogin, shadowOf(web).lastLoadedUrl)
        // Passing this recording view to the client's callbacks turns each loadUrl into a string
        // in scripts.
        val page = Page(cib)
        // The same path on another host must get no script, so only the full login URL matches.
        shadowOf(web).webViewClient.onPageFinished(page, "https://example.com/faces/Login")
        assertEquals(emptyList<String>(), page.scripts)
        // On the login URL, two scripts come in order: fill in the username and password, then
        // click the login icon.
        shadowOf(web).webViewClient.onPageFinished(page, cicLogin)
        assertEquals(listOf("javascript:document.getElementById('pt1:it1::content').value = 'cic_user';" +
                "document.getElementById('pt1:it2::content').value = 'p@ss\\'1';",
                "javascript:document.getElementById('pt1:lg1_btn1::icon').click();"), page.scripts)
        // a failed login reloads the login page, which is not submitted again
        shadowOf(web).webViewClient.onPageFinished(page, cicLogin)
        // Still two scripts, so the login is submitted only once per screen.
        assertEquals(2, page.scripts.size)

        // Unlike the card lookup, the expected size here is the view's own width by height, so
        // this capture takes the frame and not the 900 px of content.
        web.showPage(900)
        idle()
        cib.findViewById<View>(R.id.btnCaptureCIC).performClick()
        assertEquals(locale.saveimagesuccess, lastToast())
        assertTrue(cib.isFinishing)
        val saved = old.parentFile.listFiles()!!.single()
        assertTrue(saved.name.matches(Regex("cib_\\d+\\.jpg")))
        assertEquals("${web.width}x${web.height}", size(saved))
    }

    @Test
    fun offlineBothPagesCloseWithTheCheckInternetText() {
        // With the network down, each screen must toast the check-internet text, finish, and never
        // load a URL into its web view.
        offline()
        for (page in listOf(HeathInsuranceActivity::class.java, CIBActivity::class.java)) {
            // This screen takes the folder under the key parentFolder, with a capital F, unlike
            // the gallery's parentfolder.
            val intent = Intent(context, page).putExtra("parentFolder", "newdocument/111222333/X")
            val activity = Robolectric.buildActivity(page, intent).setup().get()
            assertEquals(locale.checkinternet, lastToast())
            assertTrue(activity.isFinishing)
            assertNull(shadowOf(activity.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
        }
    }
}
