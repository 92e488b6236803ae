/*
 * Exercises the user page of the home screen and everything it opens: navigation targets, language
 * switching, the help PDF, the about screen, the customer ID check dialog and the tax-code
 * blacklist search. Each test starts from the logged-in home page built in openHome. The helpers
 * click, idle the main looper and read back the started intent or the last toast. The toast helper
 * clears old toasts first, so a click that shows none reads as null. Expected texts are the
 * Vietnamese defaults unless a test switches to English.
 */
package ntb.mafc.mobile.tools

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.support.v4.content.FileProvider
import android.support.v4.view.ViewPager
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.RadioButton
import android.widget.TextView
import java.io.File
import ntb.mafc.mobile.AppTest
import ntb.mafc.mobile.R
import ntb.mafc.mobile.activity.AboutActivity
import ntb.mafc.mobile.activity.BlacklistPartnerActivity
import ntb.mafc.mobile.activity.ChangeLanguageAcitivy
import ntb.mafc.mobile.activity.ChangePasswordUserActivity
import ntb.mafc.mobile.activity.DeferUploadedActivity
import ntb.mafc.mobile.activity.HistoryActivity
import ntb.mafc.mobile.activity.HomePageActivity
import ntb.mafc.mobile.fragment.DialogCIBFragment
import ntb.mafc.mobile.fragment.DialogCheckCMNDFragment
import ntb.mafc.mobile.manager.LocaleManager
import ntb.mafc.mobile.manager.MainApplication
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

class UserToolsTest : AppTest() {

    /**
     * Rebuilt in openHome for every test, and again inside the restart test, so page() always
     * reads the current activity.
     */
    private lateinit var home: ActivityController<HomePageActivity>

    @Before
    fun openHome() {
        // FileProvider caches its roots statically; each test has its own files dir.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        storeLogin("CC0001", "Abc@12345")
        // setup() runs create, start, resume and visible, so the user page's views exist before
        // any test reads them.
        home = Robolectric.buildActivity(HomePageActivity::class.java).setup()
    }

    /**
     * The first fragment in the pager holds the user page; the !! fails at once if its view has
     * not been created.
     */
    private fun page(): View = home.get().viewPagerAdapter!!.listFragment[0].view!!

    /** Clicks a user-page button and returns the intent it started. */
    private fun open(button: Int): Intent {
        page().findViewById<Button>(button).performClick()
        idle()
        // nextStartedActivity removes the intent from the queue, so each call sees only what this
        // click started; it is null if nothing was started.
        return shadowOf(home.get()).nextStartedActivity
    }

    private fun toast(action: () -> Unit): String? {
        // Clearing first makes the result null unless this action itself showed a toast.
        ShadowToast.reset()
        action()
        idle()
        return lastToast()
    }

    @Test
    fun userPageShowsSaleCodeAndChannelAndEachButtonOpensItsScreen() {
        // The labels combine the Vietnamese strings with the stored login; channel 0 is what this
        // account is expected to have.
        assertEquals("Mã nhân viên : CC0001", page().findViewById<TextView>(R.id.txtUserName).text.toString())
        assertEquals("Kênh : 0", page().findViewById<TextView>(R.id.txtChannel).text.toString())
        mapOf(R.id.btnChangePassword to ChangePasswordUserActivity::class.java,
            R.id.btnChangeLaguage to ChangeLanguageAcitivy::class.java,
            R.id.btnAbout to AboutActivity::class.java,
            R.id.btnCheckBlackList to BlacklistPartnerActivity::class.java,
            R.id.btnHistory to HistoryActivity::class.java,
            R.id.btnDeferUploaded to DeferUploadedActivity::class.java).forEach { (button, screen) ->
            assertEquals(screen.name, open(button).component?.className)
        }
        // CIB and ID check open dialog fragments instead of activities, so after one idle they are
        // looked up by tag.
        page().findViewById<Button>(R.id.btnCIB).performClick()
        page().findViewById<Button>(R.id.btnCheckCMND).performClick()
        idle()
        val fm = home.get().supportFragmentManager
        assertTrue(fm.findFragmentByTag("dialogCIB") is DialogCIBFragment)
        assertTrue(fm.findFragmentByTag("dialogcheckcmnd") is DialogCheckCMNDFragment)
    }

    @Test
    fun englishChosenRelabelsHomeAndOtherScreensAlsoAfterRestart() {
        val intent = open(R.id.btnChangeLaguage)
        // Home is paused and stopped, as it would be under the language screen, so the later
        // restart runs its return path.
        home.pause().stop()
        val screen = Robolectric.buildActivity(ChangeLanguageAcitivy::class.java, intent).setup().get()
        screen.findViewById<RadioButton>(R.id.rdEnglish).performClick()
        screen.findViewById<Button>(R.id.btnSaveLanguage).performClick()
        assertTrue(screen.isFinishing)
        // The choice is stored as a language code under LocaleManager's own preference file and
        // key.
        assertEquals("en", context.getSharedPreferences(LocaleManager.PREFS, 0).getString(LocaleManager.KEY, null))

        // The language screen's RESULT_OK is delivered to home before it restarts; home must come
        // back on the first pager page with English labels.
        shadowOf(home.get()).receiveResult(intent, Activity.RESULT_OK, null)
        home.restart().start().resume()
        idle()
        assertEquals(0, home.get().findViewById<ViewPager>(R.id.viewPager).currentItem)
        assertEquals("Help", page().findViewById<Button>(R.id.btnHelp).text.toString())
        assertEquals("Log out", page().findViewById<Button>(R.id.btnLogout).text.toString())
        // A screen built fresh after the change also reads English, so the choice applies to every
        // screen.
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        assertEquals("About", about.findViewById<TextView>(R.id.txtTitle).text.toString())

        // A restart builds the locale again from the stored choice.
        MainApplication.locale = LocaleManager()
        // With the locale rebuilt from preferences, a brand-new home shows the English sale-code
        // label.
        home = Robolectric.buildActivity(HomePageActivity::class.java).setup()
        assertEquals("Sales code : CC0001", page().findViewById<TextView>(R.id.txtUserName).text.toString())
        assertEquals("Check ID card", page().findViewById<Button>(R.id.btnCheckCMND).text.toString())
    }

    @Test
    fun languageScreenShowsStoredChoiceAndBackStoresNothing() {
        // commit writes synchronously, so the screen built next reads en.
        context.getSharedPreferences(LocaleManager.PREFS, 0).edit().putString(LocaleManager.KEY, "en").commit()
        val screen = Robolectric.buildActivity(ChangeLanguageAcitivy::class.java).setup().get()
        assertTrue(screen.findViewById<RadioButton>(R.id.rdEnglish).isChecked)
        screen.findViewById<RadioButton>(R.id.rdVietnamese).performClick()
        screen.findViewById<Button>(R.id.btnSaveLanguage).performClick()
        assertEquals("vi", context.getSharedPreferences(LocaleManager.PREFS, 0).getString(LocaleManager.KEY, null))
        // Saving also switches the in-memory locale at once, without any restart.
        assertEquals("Hướng dẫn", MainApplication.locale.help)

        val again = Robolectric.buildActivity(ChangeLanguageAcitivy::class.java).setup().get()
        again.findViewById<RadioButton>(R.id.rdEnglish).performClick()
        // Back after picking English must finish without saving, so the stored code stays vi.
        again.findViewById<ImageButton>(R.id.btnBack).performClick()
        assertTrue(again.isFinishing)
        assertEquals("vi", context.getSharedPreferences(LocaleManager.PREFS, 0).getString(LocaleManager.KEY, null))
    }

    @Test
    fun helpHandsTheCopiedGuideToAPdfViewer() {
        // A made-up viewer registered for ACTION_VIEW of application/pdf. With
        // checkActivities(true), startActivity throws when no activity matches, so the help intent
        // must really resolve.
        val viewer = ComponentName("pdf.viewer", "pdf.viewer.View")
        val pm = shadowOf(context.packageManager)
        pm.addActivityIfNotPresent(viewer)
        pm.addIntentFilterForActivity(viewer, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataType("application/pdf")
        })
        shadowOf(context as Application).checkActivities(true)

        val intent = open(R.id.btnHelp)
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/pdf", intent.type)
        // The guide must be sent as a content URI of the app's own authority with read permission
        // granted, never as a file path.
        assertEquals("content", intent.data?.scheme)
        assertEquals("ntb.mafc.mobile", intent.data?.authority)
        assertTrue(intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        val asset = context.assets.open("userguide.pdf").use { it.readBytes() }
        // Reading through the content resolver must give back exactly the asset's bytes.
        assertArrayEquals(asset, context.contentResolver.openInputStream(intent.data!!)!!.readBytes())
    }

    @Test
    fun helpWithoutViewerShowsErrorAndKeepsTheFirstCopy() {
        shadowOf(context as Application).checkActivities(true)
        // Without a viewer, the click must toast the no-PDF-reader text, yet the guide is still
        // copied to masgo/userguide.pdf in the files dir.
        assertEquals("Không có ứng dụng đọc tệp PDF", toast { page().findViewById<Button>(R.id.btnHelp).performClick() })
        val copy = File(context.filesDir, "masgo/userguide.pdf")
        assertArrayEquals(context.assets.open("userguide.pdf").use { it.readBytes() }, copy.readBytes())
        // Overwriting the copy and clicking again shows that an existing copy is kept and not
        // copied over.
        copy.writeText("kept")
        page().findViewById<Button>(R.id.btnHelp).performClick()
        assertEquals("kept", copy.readText())
    }

    @Test
    fun aboutShowsItsTitleAndBackClosesIt() {
        val about = Robolectric.buildActivity(AboutActivity::class.java, open(R.id.btnAbout)).setup().get()
        assertEquals("Giới thiệu", about.findViewById<TextView>(R.id.txtTitle).text.toString())
        about.findViewById<ImageButton>(R.id.btnBack).performClick()
        assertTrue(about.isFinishing)
    }

    /** Opens the check-ID dialog from the user page, enters [id], presses OK; returns the toast. */
    private fun checkCmnd(id: String): String? = toast {
        page().findViewById<Button>(R.id.btnCheckCMND).performClick()
        idle()
        val dialog = home.get().supportFragmentManager.findFragmentByTag("dialogcheckcmnd") as DialogCheckCMNDFragment
        dialog.view!!.findViewById<EditText>(R.id.edCustomerID).setText(id)
        dialog.view!!.findViewById<Button>(R.id.btnAgree).performClick()
        idle()
        // On success the dialog may already have closed itself; otherwise it is dismissed, so that
        // the next check opens a fresh one.
        if (dialog.isAdded) dialog.dismissAllowingStateLoss()
        idle()
    }

    @Test
    fun checkCmndFromUserPageAnswersValid() {
        // A valid ID toasts the valid text and leaves no loading dialog behind.
        assertEquals("CMND hợp lệ", checkCmnd("111222333"))
        assertNull(home.get().supportFragmentManager.findFragmentByTag("dialog"))
    }

    @Test
    fun checkCmndRequiresNineOrTwelveCharactersAndShowsTheServersReason() {
        // Blanks trim to empty, which gives the empty-ID text. Ten characters fail the 9-or-12
        // rule. The spaces around 123456789 are trimmed and the server's duplicate reason is shown
        // as sent. 12345678a has nine characters, so it passes the length check and is then
        // answered as invalid.
        assertEquals("Vui lòng nhập số CMND", checkCmnd("   "))
        assertEquals("Số CMND phải gồm 9 hoặc 12 chữ số", checkCmnd("1234567890"))
        assertEquals("Customer ID 123456789 already has an application (IN PROGRESS, IDF1 10000001) by CC0001",
            checkCmnd(" 123456789 "))
        assertEquals("Customer has an overdue loan", checkCmnd("999999999"))
        assertEquals("CMND không hợp lệ", checkCmnd("12345678a"))
    }

    @Test
    fun checkCmndOfflineOrServerDown() {
        api.stop()
        // A stopped server gives the server-data error, while offline gives the internet text.
        assertEquals("Lỗi dữ liệu từ máy chủ, vui lòng thử lại sau", checkCmnd("111222333"))
        offline()
        assertEquals("Vui lòng kiểm tra kết nối Internet", checkCmnd("111222333"))
    }

    @Test
    fun blacklistShowsTheAnswerForATaxCode() {
        val screen = Robolectric.buildActivity(BlacklistPartnerActivity::class.java, open(R.id.btnCheckBlackList)).setup().get()
        // The answer is shown in txtResult, not as a toast.
        screen.findViewById<EditText>(R.id.edSearch).setText("0301234567")
        screen.findViewById<Button>(R.id.btnSearch).performClick()
        idle()
        assertEquals("Tax code 0301234567 is on the blacklist: CONG TY TNHH ABC (Forged payroll documents)",
            screen.findViewById<TextView>(R.id.txtResult).text.toString())
    }

    @Test
    fun blacklistNeedsATaxCodeAndShowsErrorTexts() {
        val screen = Robolectric.buildActivity(BlacklistPartnerActivity::class.java).setup().get()
        val edit = screen.findViewById<EditText>(R.id.edSearch)
        // The button and the IME search action must run the same search.
        val search = { toast { screen.findViewById<Button>(R.id.btnSearch).performClick() } }
        edit.setText("  ")
        assertEquals("Vui lòng nhập mã số thuế", search())
        edit.setText("0300000000")
        // An unknown tax code toasts not-found and leaves the result text empty.
        assertEquals("Không tìm thấy thông tin khách hàng", toast { edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH) })
        assertEquals("", screen.findViewById<TextView>(R.id.txtResult).text.toString())
        api.stop()
        assertEquals("Lỗi dữ liệu từ máy chủ, vui lòng thử lại sau", search())
        // The server is still stopped here, yet the internet text must win, so connectivity is
        // checked first.
        offline()
        assertEquals("Vui lòng kiểm tra kết nối Internet", search())
    }
}
