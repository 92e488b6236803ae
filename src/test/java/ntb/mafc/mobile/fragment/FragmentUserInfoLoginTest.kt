/*
 * Checks the user page, page 0 of HomePageActivity's pager, after a stored login. It checks that
 * the page shows the sale code, that logout clears the stored credentials and opens LoginActivity,
 * and that the security key button shows the key kept in preferences. The pager is set to page 0
 * before idle() runs.
 */
package ntb.mafc.mobile.fragment

import android.support.v4.view.ViewPager
import android.widget.TextView
import ntb.mafc.mobile.AppTest
import ntb.mafc.mobile.R
import ntb.mafc.mobile.activity.HomePageActivity
import ntb.mafc.mobile.activity.LoginActivity
import ntb.mafc.mobile.manager.MainApplication
import ntb.mafc.mobile.model.UserModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The user page: page 0 of the Home screen's ViewPager. */
class FragmentUserInfoLoginTest : AppTest() {

    private fun openUserPage(): HomePageActivity {
        storeLogin("CC0001", "Abc@12345")
        val home = Robolectric.buildActivity(HomePageActivity::class.java).setup().get()
        home.findViewById<ViewPager>(R.id.viewPager).currentItem = 0
        idle()
        return home
    }

    @Test
    fun logoutClearsStoredLoginAndOpensLogin() {
        val home = openUserPage()
        // The label is the locale's salecode text, then " : ", then the sale code.
        assertEquals("${MainApplication.locale.salecode} : CC0001", home.findViewById<TextView>(R.id.txtUserName).text.toString())

        home.findViewById<TextView>(R.id.btnLogout).performClick()
        idle()

        val next = shadowOf(home).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component?.className)
        // LoginActivity is told through isLogout that it was reached by logging out, and the home
        // screen finishes.
        assertTrue(next.getBooleanExtra("isLogout", false))
        assertTrue(home.isFinishing)
        val prefs = context.getSharedPreferences("userinfo", 0)
        // Logout writes empty strings rather than removing the keys, so these reads give "" and
        // not the null default.
        assertEquals("", prefs.getString("username", null))
        assertEquals("", prefs.getString("password", null))
        // The stored user info is reset too, with is_pwd_changed back to false.
        assertEquals(false, UserModel().infoUser.is_pwd_changed)
    }

    @Test
    fun securityKeyButtonShowsStoredKey() {
        // The key is written under registerKey in its own preferences file before the activity
        // opens.
        context.getSharedPreferences("SaigonBPO_Login_Preferences", 0).edit().putString("registerKey", "AbCdEfGh12").commit()
        val home = openUserPage()

        home.findViewById<TextView>(R.id.btnSercurityKey).performClick()
        idle()

        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // The dialog's message view shows the key exactly as stored.
        assertEquals("AbCdEfGh12", dialog.findViewById<TextView>(android.R.id.message).text.toString())
    }
}
