package ntb.mafc.mobile

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import apistandin.ApiStandIn
import ntb.mafc.mobile.activity.SplashScreen
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.net.URI

/**
 * The README's start command: starts the API stand-in at the address the app's setting names,
 * launches the app at its launcher activity under Robolectric, prints each screen it opens and
 * saves the last one as target/start-screen.png. Not part of the test run (surefire excludes it).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val api = ApiStandIn()
        api.start(URI(app.getString(R.string.api_base_url)).port)
        try {
            var intent: Intent? = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClass(app, SplashScreen::class.java)
            while (intent != null) {
                val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className)
                        .asSubclass(android.app.Activity::class.java), intent).setup().get()
                shadowOf(Looper.getMainLooper()).idle()
                println("== ${activity.javaClass.simpleName}")
                printTexts(activity.window.decorView)
                // nextStartedActivity removes the intent it returns, so each round sees only what
                // the current screen started.
                intent = shadowOf(activity).nextStartedActivity
                if (intent == null) savePng(activity.window.decorView, File("target/start-screen.png"))
            }
        } finally {
            api.stop()
        }
    }

    private fun savePng(view: View, file: File) {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved ${file.path}")
    }

    private fun printTexts(view: View) {
        if (view is TextView && view.isShown && (view.text.isNotEmpty() || view.hint != null)) {
            // An empty field prints its hint in brackets, e.g. an empty field with hint Password
            // prints [Password].
            println("  ${view.text.ifEmpty { "[" + view.hint + "]" }}")
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
