package ntb.mafc.mobile.activity

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import com.google.firebase.iid.FirebaseInstanceId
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

class LoginActivityTest : AppTest() {

    @Test
    fun seededUserLogsInAndReachesHome() {
        val activity = openLogin()
        login(activity, "CC0001", "Abc@12345")

        val next = shadowOf(activity).nextStartedActivity
        assertEquals(HomePageActivity::class.java.name, next.component?.className)
        assertTrue(activity.isFinishing)
        val prefs = context.getSharedPreferences("userinfo", 0)
        assertEquals("CC0001", prefs.getString("username", null))
        // The stored password is the hash, not the typed text.
        assertEquals("3edbb4dad6761c02693d7171b3824fed", prefs.getString("password", null))
    }

    private fun openLogin(): LoginActivity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    private fun login(activity: LoginActivity, name: String, password: String) {
        activity.findViewById<EditText>(R.id.edUsername).setText(name)
        activity.findViewById<EditText>(R.id.edPassword).setText(password)
        activity.findViewById<Button>(R.id.btnLogin).performClick()
        idle()
    }

    @Test
    fun securityKeyIsMadeOnceShownStoredAndSent() {
        val first = openLogin()
        // Read right after the first screen opens, so the key exists before any login.
        val key = context.getSharedPreferences("SaigonBPO_Login_Preferences", 0).getString("registerKey", null)!!
        // Ten characters from letters and digits other than I, L, O, i, l, o, 0 and 8.
        assertTrue(Regex("[A-HJKMNP-Za-hjkmnp-z1-79]{10}").matches(key))
        assertEquals(MainApplication.locale.sercurity + ": " + key,
                first.findViewById<TextView>(R.id.txtSercutity).text.toString())

        // A later login screen shows the same key, and logging in sends it with the device token.
        val second = openLogin()
        assertEquals(first.findViewById<TextView>(R.id.txtSercutity).text.toString(),
                second.findViewById<TextView>(R.id.txtSercutity).text.toString())
        login(second, " CC0001 ", " Abc@12345 ")
        val user = api.store.user("CC0001")!!
        assertEquals(key, user.security)
        assertEquals(FirebaseInstanceId.getInstance().token, user.token)
        assertEquals(key, context.getSharedPreferences("userinfo", 0).getString("sercurity", null))
    }

    @Test
    fun userWhoMustChangePasswordReachesChangePass() {
        val activity = openLogin()
        login(activity, "CC0002", "Abc@12345")

        assertEquals(ChangePassActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertTrue(activity.isFinishing)
        val prefs = context.getSharedPreferences("userinfo", 0)
        assertEquals("CC0002", prefs.getString("username", null))
        // CC0002 ends with channel "1", the channel ChangePassActivityTest stores for it.
        assertEquals("1", prefs.getString("channel", null))
    }

    @Test
    fun wrongPasswordOrNoAnswerShowsMessageAndStays() {
        val activity = openLogin()
        login(activity, "CC0001", "Abc@123456")
        // This expected text is literal, unlike the others, which come from
        // MainApplication.locale.
        assertEquals("Wrong sale code or password", lastToast())
        assertNull(shadowOf(activity).nextStartedActivity)
        assertFalse(activity.isFinishing)
        assertEquals(View.GONE, activity.findViewById<ProgressBar>(R.id.progressbar).visibility)
        assertNull(context.getSharedPreferences("userinfo", 0).getString("username", null))

        api.stop()
        login(activity, "CC0001", "Abc@12345")
        assertEquals(MainApplication.locale.errordataserver, lastToast())
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun offlineShowsCheckInternetAndSendsNothing() {
        offline()
        val activity = openLogin()
        login(activity, "CC0001", "Abc@12345")

        assertEquals(MainApplication.locale.checkinternet, lastToast())
        assertNull(api.store.user("CC0001")!!.security)
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals(View.GONE, activity.findViewById<ProgressBar>(R.id.progressbar).visibility)
    }
}
