/*
 * Runs CameraActivity and EditImageActivity with native graphics, so real JPEGs are written,
 * decoded and measured. cameraFor creates the folder and the intent the way GalleryActivity does
 * and optionally grants CAMERA. capture skips the hardware by calling onPictureTaken with a
 * generated 400x300 JPEG, then waits for the editor to start. The tests check file names,
 * orientation and EXIF, the editor's save, refusal of the permission and the low-space check, the
 * step labels for CK, and the merged CK image written when the activity closes.
 */
package ntb.mafc.mobile.image

import android.Manifest.permission.CAMERA
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.hardware.Camera
import android.media.ExifInterface
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.theartofdev.edmodo.cropper.CropImageView
import java.io.File
import ntb.mafc.mobile.AppTest
import ntb.mafc.mobile.R
import ntb.mafc.mobile.activity.*
import ntb.mafc.mobile.manager.MainApplication.Companion.locale
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.util.ReflectionHelpers

@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CameraActivityTest : AppTest() {

    /** Opens the camera with the extras GalleryActivity passes, for a folder DocumentActivity made. */
    private fun cameraFor(name: String, grant: Boolean = true, customer: String = "111222333") = run {
        File(context.filesDir, "newdocument/$customer/$name").mkdirs()
        if (grant) shadowOf(context as Application).grantPermissions(CAMERA)
        val intent = Intent(context, CameraActivity::class.java).putExtra("namefolder", name).putExtra("parentfolder", "newdocument/$customer/$name")
        Robolectric.buildActivity(CameraActivity::class.java, intent).setup()
    }

    /**
     * Reads the private mCamera field by reflection, because onPictureTaken takes the camera as
     * its second argument.
     */
    private val CameraActivity.device get() = ReflectionHelpers.getField<Camera>(this, "mCamera")
    private val CameraActivity.label get() = findViewById<TextView>(R.id.txtNameFile).text

    /** Hands the activity a 400x300 capture the way the camera does; returns the editor it opens. */
    private fun capture(camera: CameraActivity, color: Int = 0xFF00FF00.toInt()): Intent {
        camera.onPictureTaken(jpeg(400, 300, color), camera.device)
        // Saving finishes asynchronously, so the test polls until the editor start has been
        // recorded.
        waitUntil { shadowOf(camera).peekNextStartedActivity() != null }
        return shadowOf(camera).nextStartedActivity.also { assertEquals(EditImageActivity::class.java.name, it.component?.className) }
    }

    @Test
    fun captureIsSavedTurnedAndMarkedThenOpensTheEditor() {
        val camera = cameraFor("TN").get()
        assertEquals("TN", camera.label)
        assertTrue(camera.findViewById<FrameLayout>(R.id.cameraPreview).getChildAt(0) is CameraPreview)

        val saved = File(capture(camera).getStringExtra("uri")!!)
        assertEquals(File(context.filesDir, "newdocument/111222333/TN"), saved.parentFile)
        assertTrue(saved.name.matches(Regex("TN\\d+\\.jpeg")))
        // The capture was 400x300, so the swapped dimensions show that it was turned a quarter
        // turn before saving.
        assertEquals("300x400", size(saved))
        val exif = ExifInterface(saved.path)
        // The EXIF model and exposure time come from the string resources key and exposttime.
        assertEquals(context.getString(R.string.key), exif.getAttribute(ExifInterface.TAG_MODEL))
        assertEquals(context.getString(R.string.exposttime), exif.getAttribute(ExifInterface.TAG_EXPOSURE_TIME))
    }

    @Test
    fun editorRotatesCropsAndSavesTheImageInPlaceOfTheCapture() {
        val intent = capture(cameraFor("TN").get())
        val capture = File(intent.getStringExtra("uri")!!)
        val editor = Robolectric.buildActivity(EditImageActivity::class.java, intent).setup().get()
        editor.findViewById<View>(R.id.btnRotate).performClick()
        // One rotation turns the 300x400 saved image back to 400 wide.
        assertEquals(400, editor.findViewById<CropImageView>(R.id.cropImageView).croppedImage!!.width)
        editor.findViewById<View>(R.id.btnCropImage).performClick()
        idle()
        // Cropping keeps the editor open; only saving finishes it.
        assertFalse(editor.isFinishing)
        editor.findViewById<View>(R.id.btnSavePicture).performClick()
        idle()
        assertTrue(editor.isFinishing)
        assertFalse(capture.exists())
        // Saving replaces the capture: the old file is deleted and a single new TN file remains,
        // 400x300.
        val saved = capture.parentFile.listFiles()!!.single()
        assertTrue(saved.name.matches(Regex("TN\\d+\\.jpeg")))
        assertEquals("400x300", size(saved))
    }

    @Test
    fun refusingThePermissionOrLackingSpaceTakesNoPicture() {
        val refused = cameraFor("TN", grant = false).get()
        // Without the grant, the activity asks for CAMERA and adds no preview; a denial then
        // finishes it.
        assertEquals(CAMERA, shadowOf(refused).lastRequestedPermission.requestedPermissions.single())
        assertEquals(0, refused.findViewById<FrameLayout>(R.id.cameraPreview).childCount)
        refused.onRequestPermissionsResult(refused.REQUEST_PERMISSION_CAMERA, arrayOf(CAMERA), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertTrue(refused.isFinishing)

        val full = cameraFor("TN").get()
        ShadowStatFs.registerStats(context.filesDir, 100000, 25599, 25599)   // just under 100 MB free
        full.findViewById<View>(R.id.imTakePhoto).performClick()
        assertEquals(locale.errorStorage, lastToast())
        // thread stays null because the space check stops the capture before any worker starts.
        assertNull(full.thread)
    }

    @Test
    fun grantingThePermissionOrComingBackShowsOneCameraAndTheRightStep() {
        val controller = cameraFor("CK", grant = false)
        val camera = controller.get()
        val frame = camera.findViewById<FrameLayout>(R.id.cameraPreview)
        controller.pause()   // the permission dialog
        shadowOf(context as Application).grantPermissions(CAMERA)
        // The grant is made in the shadow first, so the result and the resume that follows see the
        // permission as held.
        camera.onRequestPermissionsResult(camera.REQUEST_PERMISSION_CAMERA, arrayOf(CAMERA), intArrayOf(PackageManager.PERMISSION_GRANTED))
        controller.resume()
        // Exactly one preview after the grant, and still one after the next restart, so coming
        // back does not add a second one.
        assertEquals(1, frame.childCount)
        assertEquals(locale.idcardfront, camera.label)
        controller.pause().stop().restart().resume()   // back from the editor
        assertEquals(1, frame.childCount)
        // Coming back through restart moves CK to its next step, even without a capture in
        // between.
        assertEquals(locale.idcardback, camera.label)
    }

    @Test
    fun ckLabelsItsStepsAndMergesTheCapturesWhenItCloses() {
        val steps = listOf(locale.idcardfront, locale.idcardback, locale.signature, locale.informationconfirmationform)
        val colors = listOf(0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFFFF).map { it.toInt() }
        // The first customer goes through all four steps; the second stops after three and leaves
        // with Back.
        for ((customer, shots) in listOf("111222333" to 4, "222333444" to 3)) {
            val controller = cameraFor("CK", customer = customer)
            val camera = controller.get()
            for (i in 0 until shots) {
                assertEquals(steps[i], camera.label)
                // CK captures are numbered from CK2.jpeg, one per step.
                assertEquals("CK${i + 2}.jpeg", File(capture(camera, colors[i]).getStringExtra("uri")!!).name)
                controller.pause().stop().restart().resume()   // back from the editor
            }
            // After the fourth capture the activity finishes by itself.
            if (shots == 4) assertTrue(camera.isFinishing) else camera.findViewById<View>(R.id.btnBack).performClick()
            controller.destroy()
            // Four captures merge into CK1.jpg and three into CK.jpg. The merged file is the only
            // one left and is 800x600, a 2x2 grid of 400x300 tiles.
            val merged = if (shots == 4) "CK1.jpg" else "CK.jpg"
            val dir = File(context.filesDir, "newdocument/$customer/CK")
            assertEquals(listOf(merged), dir.list()!!.toList())
            assertEquals("800x600", size(File(dir, merged)))
            // the steps in order from top left; with three the third fills the bottom row
            val tiles = BitmapFactory.decodeFile(File(dir, merged).path).let { b -> listOf(b.getPixel(200, 150), b.getPixel(600, 150), b.getPixel(200, 450), b.getPixel(600, 450)) }
            // With 3 shots, slice(2 until 3) repeats index 2, so the blue third image is expected
            // bottom right as well. ORing with 0x7F7F7F sets the low seven bits of each channel,
            // so JPEG colour drift only counts if it flips a channel's top bit.
            assertEquals((colors.take(shots) + colors.slice(2 until 6 - shots)).map { it or 0x7F7F7F }, tiles.map { it or 0x7F7F7F })
        }
    }
}
