package ntb.mafc.mobile.activity

import android.widget.Button
import android.widget.EditText
import ntb.mafc.mobile.AppTest
import ntb.mafc.mobile.R
import ntb.mafc.mobile.manager.MainApplication
import ntb.mafc.mobile.model.UserModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf

/** The forced change, opened by LoginActivity for a user who must change the password (CC0002). */
class ChangePassActivityTest : AppTest() {
    private val newMd5 = "cc955696d87144ab0e331bf2f850f3e0" // MD5 of Xyz#98765

    /**
     * Kept so the success test can take the activity through pause, stop and destroy before
     * checking the stored login.
     */
    private lateinit var controller: ActivityController<ChangePassActivity>

    private fun open(): ChangePassActivity {
        storeLogin("CC0002", "Abc@12345", "1")
        controller = Robolectric.buildActivity(ChangePassActivity::class.java).setup()
        return controller.get()
    }

    private fun save(activity: ChangePassActivity, password: String, again: String): String? {
        activity.findViewById<EditText>(R.id.edNewPassword).setText(password)
        activity.findViewById<EditText>(R.id.edReNewPassword).setText(again)
        activity.findViewById<Button>(R.id.btnSavePassword).performClick()
        idle()
        // lastToast gives the latest toast of the whole test, not one tied to this click, so a
        // click that shows no toast returns the previous message.
        return lastToast()
    }

    @Test
    fun newPasswordIsSentAndHomeOpens() {
        val activity = open()
        save(activity, "Xyz#98765", "Xyz#98765")

        val user = api.store.user("CC0002")!!
        assertEquals(newMd5, user.password_md5)
        assertTrue(user.pwd_changed)
        assertEquals(HomePageActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertTrue(activity.isFinishing)
        controller.pause().stop().destroy()
        // Home goes on with the login and the new password stored.
        UserModel().infoUser.run { assertEquals("CC0002" to newMd5, fullname to password) }
    }

    @Test
    fun checksStopAtFirstFailureAndSendNothing() {
        val activity = open()
        val locale = MainApplication.locale
        // Checks run in order: the pattern first, then a match with the stored password, then the
        // repeat, then the network. The three inputs here fail the pattern with no symbol, only
        // seven characters and an inner space.
        assertEquals(locale.errorpatternpassword, save(activity, "Xyz98765", "Xyz98765"))
        assertEquals(locale.errorpatternpassword, save(activity, "Xy#9876", "Xy#9876"))
        assertEquals(locale.errorpatternpassword, save(activity, "Xyz# 98765", "Xyz# 98765"))
        assertEquals(locale.errormatcholdpass, save(activity, "Abc@12345", "Abc@12345"))
        assertEquals(locale.errorrepass, save(activity, "Xyz#98765", "Xyz#98766"))
        offline()
        // The network is asked about only once all inputs pass.
        assertEquals(locale.checkinternet, save(activity, "Xyz#98765", "Xyz#98765"))

        assertFalse(api.store.user("CC0002")!!.pwd_changed)
        assertNull(shadowOf(activity).nextStartedActivity)
        // Back does not leave the forced change.
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
    }

    @Test
    fun failedChangeShowsErrorAndStays() {
        val activity = open()
        api.stop()
        assertEquals(MainApplication.locale.errorchangepassword, save(activity, "Xyz#98765", "Xyz#98765"))
        assertNull(shadowOf(activity).nextStartedActivity)
        assertFalse(activity.isFinishing)
    }
}
