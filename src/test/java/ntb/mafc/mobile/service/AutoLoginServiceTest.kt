/*
 * Checks the login-refresh service that the app starts at launch. The test takes the start request
 * the application already made, runs the service with it, and then advances the main looper's
 * clock. The login must be refreshed at five hours and again five hours after that.
 */
package ntb.mafc.mobile.service

import android.app.Application
import android.os.Looper
import ntb.mafc.mobile.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class AutoLoginServiceTest : AppTest() {

    /** Takes the start request the app made in MainApplication.onCreate and runs the service with it. */
    private fun startServiceAsApp() {
        val started = shadowOf(context as Application).nextStartedService
        assertEquals(AutoLoginService::class.java.name, started.component?.className)
        // startCommand(0, 1) means no flags and start id 1.
        Robolectric.buildService(AutoLoginService::class.java, started).create().startCommand(0, 1)
    }

    private fun advance(duration: Duration) = shadowOf(Looper.getMainLooper()).idleFor(duration)

    @Test
    fun appStartsServiceWhichRechecksLoginEveryFiveHours() {
        storeLogin("CC0001", "Abc@12345")
        startServiceAsApp()
        val user = api.store.user("CC0001")!!

        // Two seconds short of five hours, the user's security value must still be unset; three
        // seconds more passes the mark.
        advance(Duration.ofHours(5).minusSeconds(2))
        assertNull(user.security)
        advance(Duration.ofSeconds(3))
        assertEquals("KEY123", user.security)

        // The timer starts again: the next check comes five hours later.
        user.security = null
        advance(Duration.ofHours(5).minusSeconds(2))
        assertNull(user.security)
        advance(Duration.ofSeconds(3))
        assertEquals("KEY123", user.security)
    }
}
