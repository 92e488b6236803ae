package ntb.mafc.mobile.activity

import android.widget.Button
import android.widget.EditText
import ntb.mafc.mobile.AppTest
import ntb.mafc.mobile.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class LoginActivityTest : AppTest() {

    @Test
    fun seededUserLogsInAndReachesHome() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.edUsername).setText("CC0001")
        activity.findViewById<EditText>(R.id.edPassword).setText("Abc@12345")
        activity.findViewById<Button>(R.id.btnLogin).performClick()
        idle()

        val next = shadowOf(activity).nextStartedActivity
        assertEquals(HomePageActivity::class.java.name, next.component?.className)
        assertTrue(activity.isFinishing)
        val prefs = context.getSharedPreferences("userinfo", 0)
        assertEquals("CC0001", prefs.getString("username", null))
        assertEquals("3e0cd7dbf477f6da9831acd7c1d617bc", prefs.getString("password", null))
    }
}
