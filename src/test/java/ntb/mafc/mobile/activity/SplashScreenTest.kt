package ntb.mafc.mobile.activity

import android.content.Intent
import android.widget.TextView
import ntb.mafc.mobile.AppTest
import ntb.mafc.mobile.R
import ntb.mafc.mobile.manager.MainApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class SplashScreenTest : AppTest() {

    /**
     * Without an intent Robolectric builds a default one; idle lets the login answer reach the
     * screen before the checks.
     */
    private fun openSplash(intent: Intent? = null): SplashScreen {
        val controller = if (intent == null) Robolectric.buildActivity(SplashScreen::class.java)
        else Robolectric.buildActivity(SplashScreen::class.java, intent)
        val splash = controller.setup().get()
        idle()
        return splash
    }

    /**
     * Null when the splash started nothing.
     */
    private fun nextScreen(splash: SplashScreen) = shadowOf(splash).nextStartedActivity?.component?.className

    @Test
    fun launcherWithNoStoredLoginReachesLoginWithLabelsAndKey() {
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(context, SplashScreen::class.java)
        val next = shadowOf(openSplash(launch)).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component?.className)

        // Login is built from the intent the splash started, as the system would.
        val login = Robolectric.buildActivity(LoginActivity::class.java, next).setup().get()
        val key = context.getSharedPreferences("SaigonBPO_Login_Preferences", 0).getString("registerKey", null)
        // A fresh key is made here, ten characters like the one LoginActivityTest matches against
        // its pattern.
        assertEquals(10, key!!.length)
        assertEquals("${MainApplication.locale.sercurity}: $key", login.findViewById<TextView>(R.id.txtSercutity).text.toString())
        assertEquals(MainApplication.locale.login, login.findViewById<TextView>(R.id.btnLogin).text.toString())
        assertEquals(MainApplication.locale.hintusername, login.findViewById<TextView>(R.id.edUsername).hint.toString())
        assertEquals(MainApplication.locale.password, login.findViewById<TextView>(R.id.edPassword).hint.toString())
    }

    @Test
    fun storedLoginAcceptedByApiGoesHome() {
        storeLogin("CC0001", "Abc@12345")
        val splash = openSplash()

        assertEquals(MainApplication.locale.checkingautologin,
                splash.findViewById<TextView>(R.id.txtLabelSplashscreen).text.toString())
        assertEquals(HomePageActivity::class.java.name, nextScreen(splash))
        assertTrue(splash.isFinishing)
        // The stored (already MD5) password was re-sent and accepted: the API recorded this login.
        assertEquals("KEY123", api.store.user("CC0001")!!.security)
    }

    @Test
    fun refusedOrUnreachableLoginGoesToLogin() {
        storeLogin("CC0001", "Wrong@12345")
        assertEquals(LoginActivity::class.java.name, nextScreen(openSplash()))
        // A null security shows the refused login was not recorded.
        assertNull(api.store.user("CC0001")!!.security)

        // The API does not answer: the error path opens Login too.
        storeLogin("CC0001", "Abc@12345")
        // Stopped after the login is stored, so only the request fails.
        api.stop()
        assertEquals(LoginActivity::class.java.name, nextScreen(openSplash()))
    }

    @Test
    fun offlineGoesHomeOnlyWithStoredUser() {
        offline()
        storeLogin("CC0001", "Abc@12345")
        assertEquals(HomePageActivity::class.java.name, nextScreen(openSplash()))
        assertNull(api.store.user("CC0001")!!.security)

        // No stored user: the splash stays and opens nothing.
        context.getSharedPreferences("userinfo", 0).edit().clear().commit()
        val splash = openSplash()
        assertNull(nextScreen(splash))
        // With nothing stored, the offline splash neither moves on nor closes.
        assertFalse(splash.isFinishing)
    }

    @Test
    fun notificationMessageOpensItsDetail() {
        storeLogin("CC0001", "Abc@12345")
        // The message uses the fields the detail screen reads; its client_name is checked below.
        val message = """{"id":3,"client_name":"Tran Van C","client_id":"234567890","app_id":"10000003"}"""
        val splash = openSplash(Intent(context, SplashScreen::class.java).putExtra("message", message))

        val next = shadowOf(splash).nextStartedActivity
        assertEquals(DetailNotificationActivity::class.java.name, next.component?.className)
        // The message string is passed on unchanged under the "dulieu" extra.
        assertEquals(message, next.getStringExtra("dulieu"))
        assertTrue(splash.isFinishing)
        // The login is not checked on this path.
        assertNull(api.store.user("CC0001")!!.security)

        val detail = Robolectric.buildActivity(DetailNotificationActivity::class.java, next).setup().get()
        // Idle so the detail screen fills its fields before the name is read.
        idle()
        assertEquals("Tran Van C", detail.findViewById<TextView>(R.id.txtCustomerName).text.toString())
    }
}
