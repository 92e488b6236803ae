package ntb.mafc.mobile

import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import apistandin.ApiStandIn
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import ntb.mafc.mobile.entity.User
import ntb.mafc.mobile.manager.MainApplication
import ntb.mafc.mobile.model.UserModel
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Runs the app under Robolectric against a fresh API stand-in (stubs/api) on a free port.
 * Network calls run at once on the calling thread; their results reach the screen on idle().
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var api: ApiStandIn
    val context: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun startApi() {
        // Set before any request is made, so subscribeOn(Schedulers.io()) runs the request on the
        // test thread.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        api = ApiStandIn()
        // Port 0 lets the system choose a free port; start returns the one in use.
        val port = api.start(0)
        MainApplication.client = Retrofit.Builder()
                .baseUrl("http://127.0.0.1:$port/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
    }

    @After
    fun stopApi() {
        api.stop()
        // Resetting keeps the trampoline handler from reaching later tests.
        RxJavaPlugins.reset()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Idles the main looper until [done] holds, for work the app runs on its own threads. */
    fun waitUntil(timeoutMs: Long = 20000, done: () -> Boolean) {
        // The condition is tested after each idle, so it passes on the first round if it already
        // holds; with the default 20000 ms it gives up only after a round that ends past the
        // deadline.
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            idle()
            if (done()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting")
            Thread.sleep(20)
        }
    }

    /** Stores a login the way LoginActivity does after the API accepts it. */
    fun storeLogin(name: String, password: String, channel: String = "0") {
        val user = User(name, password, "KEY123", "token", true)
        user.channel = channel
        UserModel().saveInfoUser(user)
    }

    fun offline() {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(manager).setActiveNetworkInfo(null)
    }

    fun lastToast(): String? = ShadowToast.getTextOfLatestToast()
}
