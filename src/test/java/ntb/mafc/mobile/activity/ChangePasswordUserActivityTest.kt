package ntb.mafc.mobile.activity

import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import ntb.mafc.mobile.AppTest
import ntb.mafc.mobile.R
import ntb.mafc.mobile.manager.MainApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

/** The voluntary change, opened from the user page for a logged-in user. */
class ChangePasswordUserActivityTest : AppTest() {
    /**
     * The stored password for CC0001 before any change, the same value LoginActivityTest finds
     * after logging in with Abc@12345.
     */
    private val oldMd5 = "3e0cd7dbf477f6da9831acd7c1d617bc"
    private val newMd5 = "cc955696d87144ab0e331bf2f850f3e0" // MD5 of Xyz#98765

    private fun open(): ChangePasswordUserActivity {
        storeLogin("CC0001", "Abc@12345")
        return Robolectric.buildActivity(ChangePasswordUserActivity::class.java).setup().get()
    }

    private fun save(activity: ChangePasswordUserActivity, current: String, password: String, again: String): String? {
        activity.findViewById<EditText>(R.id.edCurrentPassword).setText(current)
        activity.findViewById<EditText>(R.id.edNewPassword).setText(password)
        activity.findViewById<EditText>(R.id.edReEnCurrentPassword).setText(again)
        activity.findViewById<Button>(R.id.btnSavePassword).performClick()
        idle()
        return lastToast()
    }

    /**
     * Mode 0 is MODE_PRIVATE; "password" is the key the app saves the login's password under.
     */
    private fun storedPassword() = context.getSharedPreferences("userinfo", 0).getString("password", null)

    @Test
    fun changeIsStoredAndScreenCloses() {
        val activity = open()
        assertEquals(MainApplication.locale.reenternewpassword,
                activity.findViewById<TextView>(R.id.txtReEnCurrentPassword).text.toString())

        assertEquals(MainApplication.locale.updatesuccess, save(activity, "Abc@12345", "Xyz#98765", "Xyz#98765"))
        assertTrue(activity.isFinishing)
        assertEquals(newMd5, storedPassword())
        assertEquals(newMd5, api.store.user("CC0001")!!.password_md5)
    }

    @Test
    fun checksStopAtFirstFailureAndSendNothing() {
        val activity = open()
        val locale = MainApplication.locale
        // Order traced: a current password of only spaces counts as missing, Abc@12346 differs
        // from the stored one, the lowercase xyz#98765 fails the pattern, and a new password equal
        // to the current one is refused. Only then is the repeat compared.
        assertEquals(locale.errorinputoldpassword, save(activity, "   ", "Xyz#98765", "Xyz#98765"))
        assertEquals(locale.erroldpassmatch, save(activity, "Abc@12346", "Xyz#98765", "Xyz#98765"))
        assertEquals(locale.errorpatternpassword, save(activity, "Abc@12345", "xyz#98765", "xyz#98765"))
        assertEquals(locale.errormatcholdpass, save(activity, "Abc@12345", "Abc@12345", "Abc@12345"))
        assertEquals(locale.errorrepass, save(activity, "Abc@12345", "Xyz#98765", "Xyz#9876"))

        assertEquals(oldMd5, api.store.user("CC0001")!!.password_md5)
        assertEquals(oldMd5, storedPassword())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun failedChangeKeepsStoredPassword() {
        val activity = open()
        api.stop()
        assertEquals(MainApplication.locale.errorchangepassword, save(activity, "Abc@12345", "Xyz#98765", "Xyz#98765"))
        assertEquals(oldMd5, storedPassword())
        assertFalse(activity.isFinishing)
    }
}
