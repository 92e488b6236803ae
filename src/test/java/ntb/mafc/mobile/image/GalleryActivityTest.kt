/*
 * Drives GalleryActivity over JPEG files in a customer folder under newdocument. Checking and
 * unchecking all, deleting after a confirmation dialog, dragging a cell to reorder images on disk,
 * opening a cell in ShowImageActivity, and the camera button's route by folder name are all
 * covered. grid, cell and checked read views through the RecyclerView's laid-out view holders.
 * question returns the newest dialog, which each test answers by clicking its buttons.
 */
package ntb.mafc.mobile.image

import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.support.v7.app.AlertDialog
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.CheckBox
import android.widget.TextView
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import java.io.File
import java.time.Duration
import ntb.mafc.mobile.AppTest
import ntb.mafc.mobile.R
import ntb.mafc.mobile.activity.*
import ntb.mafc.mobile.manager.MainApplication.Companion.locale
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/** The gallery, and the image screen its cells open. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GalleryActivityTest : AppTest() {
    private val dir get() = File(context.filesDir, "newdocument/111222333/TN")
    private fun GalleryActivity.grid() = findViewById<RecyclerView>(R.id.recyclerViewGrid)
    /**
     * The holder exists only for laid-out cells; the !! fails otherwise.
     */
    private fun GalleryActivity.cell(i: Int) = grid().findViewHolderForAdapterPosition(i)!!.itemView
    /**
     * Reads every position's checkbox, so all cells have to be on screen.
     */
    private fun GalleryActivity.checked() = (0 until grid().adapter!!.itemCount).map { cell(it).findViewById<CheckBox>(R.id.cb_selected_gallery).isChecked }
    private fun question() = ShadowDialog.getLatestDialog() as AlertDialog

    @Test
    fun galleryShowsChecksAndDeletesTheFolderImages() {
        listOf("a", "b", "c").forEach { File(dir, "$it.jpeg").writeJpeg(40, 30) }
        val gallery = openGallery("TN")
        assertEquals("TN", gallery.findViewById<TextView>(R.id.txtNameFile).text)
        assertEquals(3, (gallery.grid().layoutManager as GridLayoutManager).spanCount)
        val checkAll = gallery.findViewById<TextView>(R.id.btnCheckAll)
        // Check all toggles its own label between uncheck and checkall while setting every
        // checkbox.
        checkAll.performClick()
        idle()
        assertEquals(locale.uncheck, checkAll.text)
        assertEquals(listOf(true, true, true), gallery.checked())
        checkAll.performClick()
        idle()
        assertEquals(locale.checkall, checkAll.text)
        assertEquals(listOf(false, false, false), gallery.checked())

        gallery.cell(1).findViewById<View>(R.id.cb_selected_gallery).performClick()
        // The file is read before the delete, while position 1 still refers to it.
        val chosen = File(gallery.arrayFile[1].path)
        gallery.findViewById<View>(R.id.btnDeleteFile).performClick()
        assertEquals(locale.messagedelete, question().findViewById<TextView>(android.R.id.message)!!.text)
        // The positive button deletes only the checked file, leaving two on disk and two in the
        // grid.
        question().getButton(BUTTON_POSITIVE).performClick()
        idle()
        assertFalse(chosen.exists())
        assertEquals(2, dir.list()!!.size)
        assertEquals(2, gallery.grid().adapter!!.itemCount)
    }

    @Test
    fun draggingACellAcrossTheRowMovesItsImageOnDiskStepByStep() {
        File(dir, "a.jpeg").writeJpeg(40, 30, Color.RED)
        File(dir, "b.jpeg").writeJpeg(40, 30, Color.BLUE)
        File(dir, "c.jpeg").writeJpeg(40, 30, Color.GREEN)
        val gallery = openGallery("TN")
        val files = gallery.arrayFile.map { File(it.path) }
        // Paths are taken in grid order, and contents are taken as bytes, to trace where each
        // image ends up.
        val before = files.map { it.readBytes() }

        val from = gallery.cell(0)
        val to = gallery.cell(2)
        val y = from.top + from.height / 2f
        val t = SystemClock.uptimeMillis()
        // All events share the down time t, while their event time follows the clock, which
        // idleFor moves forward.
        fun touch(action: Int, x: Float) = gallery.grid().dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, x, y, 0))
        touch(MotionEvent.ACTION_DOWN, from.left + 5f)
        // Holding past the long-press timeout starts the drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100L))
        // The moves are a small nudge inside cell 0, then the centre of cell 1, then the centre of
        // cell 2.
        for (x in listOf(from.left + 20f, gallery.cell(1).left + from.width / 2f, to.left + to.width / 2f)) {
            touch(MotionEvent.ACTION_MOVE, x)
            idle()
        }
        touch(MotionEvent.ACTION_UP, to.left + to.width / 2f)
        idle()

        // each step swaps the dragged image with the one it passes; the cells keep their files
        assertEquals(listOf(1, 2, 0), files.map { f -> before.indexOfFirst { it.contentEquals(f.readBytes()) } })
        // The grid keeps its paths in place; only the file contents moved.
        assertEquals(files.map { it.path }, gallery.arrayFile.map { it.path })
    }

    @Test
    fun tappingACellShowsTheImageWithItsName() {
        File(dir, "TN1.jpeg").writeJpeg(60, 80)
        val gallery = openGallery("TN")
        gallery.cell(0).findViewById<View>(R.id.img_gallery).performClick()
        val show = Robolectric.buildActivity(ShowImageActivity::class.java, shadowOf(gallery).nextStartedActivity).setup().get()
        assertEquals("TN1.jpeg", show.findViewById<TextView>(R.id.txtNameFile).text)
        val image = show.findViewById<SubsamplingScaleImageView>(R.id.imageView)
        // The view decodes in the background, so the test waits for a source width before checking
        // the source height of 80.
        waitUntil { image.sWidth > 0 }
        assertEquals(80, image.sHeight)
    }

    @Test
    fun cameraButtonOpensTheCameraOrCibAndAsksFirstForBhyt() {
        val bhyt = openGallery("BHYT")
        bhyt.findViewById<View>(R.id.btnOpenCamera).performClick()
        assertEquals(locale.questionscreenshoot, question().findViewById<TextView>(android.R.id.message)!!.text)
        // Even the negative answer goes on to the camera, with the folder path in parentfolder.
        question().getButton(BUTTON_NEGATIVE).performClick()
        idle()
        val camera = shadowOf(bhyt).nextStartedActivity
        assertEquals(CameraActivity::class.java.name, camera.component?.className)
        assertEquals("newdocument/111222333/BHYT", camera.getStringExtra("parentfolder"))

        val cib = openGallery("CIB")
        cib.findViewById<View>(R.id.btnOpenCamera).performClick()
        val cic = shadowOf(cib).nextStartedActivity
        assertEquals(CIBActivity::class.java.name, cic.component?.className)
        // CIBActivity reads parentFolder with a capital F, unlike CameraActivity's parentfolder.
        assertEquals("newdocument/111222333/CIB", cic.getStringExtra("parentFolder"))

        val other = openGallery("HK")
        other.findViewById<View>(R.id.btnOpenCamera).performClick()
        // Any other folder opens the camera straight away, without a question.
        assertEquals(CameraActivity::class.java.name, shadowOf(other).nextStartedActivity.component?.className)
    }
}
