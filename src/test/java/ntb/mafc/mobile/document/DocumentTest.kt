/*
 * Holds the shared setup and helpers for the document tests. Each test starts logged in as CC0001,
 * with fine-location permission, GPS enabled and a files directory that reports free space. The
 * helpers build the extras DocumentActivity is opened with, write real JPEGs into document
 * folders, tap through the upload confirmation and read RecyclerView rows by their text. All
 * folder paths are relative to context.filesDir, which is where the tests check what the screens
 * create or delete.
 */
package ntb.mafc.mobile.document

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.location.Location
import android.location.LocationManager
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.View.MeasureSpec
import android.widget.TextView
import ntb.mafc.mobile.AppTest
import ntb.mafc.mobile.R
import ntb.mafc.mobile.activity.DocumentActivity
import ntb.mafc.mobile.entity.Defer
import ntb.mafc.mobile.manager.MainApplication
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowStatFs
import java.io.File

/** Logged-in user CC0001 (channel "0") on a device with free storage, location permission and GPS on. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
abstract class DocumentTest : AppTest() {
    /**
     * This is a getter, so each use reads the locale MainApplication holds at that moment.
     */
    val locale get() = MainApplication.getLocale()
    private val gps = LocationManager.GPS_PROVIDER
    private val locationManager get() = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    @Before
    fun device() {
        storeLogin("CC0001", "Abc@12345")
        shadowOf(context as Application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(locationManager).setProviderEnabled(gps, true)
        // Registers block counts for filesDir, so storage queries on it see free space.
        ShadowStatFs.registerStats(context.filesDir, 100000, 100000, 100000)
    }

    /** Gives GPS a last known fix at 10.5, 106.25. */
    fun locate() = shadowOf(locationManager).setLastKnownLocation(gps, Location(gps).apply { latitude = 10.5; longitude = 106.25 })

    fun file(path: String) = File(context.filesDir, path)

    /** A real JPEG in [folder], as the camera leaves it. */
    fun photo(folder: String) {
        file(folder).mkdirs()
        file("$folder/1.jpg").outputStream().use {
            Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
        }
    }

    /** Opens DocumentActivity with the extras FragmentCreateFile passes. */
    fun openDocument(name: String, id: String, defer: Defer? = null): DocumentActivity {
        // The title is name_id_0, so name "A" and id "111222333" give A_111222333_0. It goes under
        // newdocument/, or under defer/ when a Defer is given.
        val title = "${name}_${id}_0"
        val intent = Intent(context, DocumentActivity::class.java).putExtra("isdefer", defer != null)
                .putExtra("title", title).putExtra("idcustomer", id).putExtra("customername", name)
                .putExtra("nameFolderTwo", (if (defer == null) "newdocument/" else "defer/") + title)
        if (defer != null) intent.putExtra("defer", defer)
        // setup() runs the activity through create, start and resume, and idle() then lets posted
        // work finish before the test reads the screen.
        return Robolectric.buildActivity(DocumentActivity::class.java, intent).setup().get().also { idle() }
    }

    /** Taps upload and confirms, then waits for a toast or the screen closing. */
    fun upload(activity: DocumentActivity) {
        activity.findViewById<View>(R.id.btnUploadZip).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The wait ends on either a toast or the screen finishing, since a successful upload
        // finishes the screen and a refusal shows a toast. waitUntil polls because the result may
        // arrive after the click returns.
        waitUntil { lastToast() != null || activity.isFinishing }
    }

    /** Lays out [list] and returns its rows by the text of their view [text]. */
    fun rows(list: RecyclerView, text: Int): Map<String, View> {
        // The list is measured and laid out at 480 by 2000 pixels so the RecyclerView makes child
        // rows; only rows that fit in that height are returned.
        list.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(2000, MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 2000)
        // associateBy keeps the last view for a repeated text, so two rows with the same label
        // collapse into one entry.
        return (0 until list.childCount).map { list.getChildAt(it) }.associateBy { it.findViewById<TextView>(text).text.toString() }
    }
}
