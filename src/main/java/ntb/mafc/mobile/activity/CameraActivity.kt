/*
 * Camera capture screen that asks for the camera permission, shows a live preview and saves each
 * shot as a rotated JPEG under filesDir/folderParent before opening EditImageActivity on it.
 * Capture runs from the shutter button through takePhoto to onPictureTaken, which does the
 * decoding and saving on a background thread. The safeToTakePhoto flag blocks a second capture
 * until that thread ends. When nameFolder is "CK", count drives the on-screen prompts and the file
 * names. On destroy, the saved CK images are merged into one 800x600 collage.
 */
package ntb.mafc.mobile.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.hardware.Camera
import android.media.ExifInterface
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import java.io.File
import java.io.FileOutputStream
import java.util.Calendar

import ntb.mafc.mobile.R
import ntb.mafc.mobile.manager.BitmapManager
import ntb.mafc.mobile.manager.ConfigManager
import ntb.mafc.mobile.manager.MainApplication

class CameraActivity : AppCompatActivity(), Camera.PictureCallback {

    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult to tell this
     * request apart.
     */
    val REQUEST_PERMISSION_CAMERA = 222
    private var mCamera: Camera? = null
    private var mPreview: CameraPreview? = null
    var folderParent: String? = null
    var nameFolder: String? = null
    /**
     * Set false right after takePicture and back to true by the capture thread, so a tap on the
     * shutter or screen does nothing while a shot is pending.
     */
    var safeToTakePhoto = true
    var configManager: ConfigManager? = null
    var bitmapManager: BitmapManager? = null
    /**
     * Kept so onStop can interrupt a capture still in progress.
     */
    var thread: Thread? = null
    /**
     * Step counter, used only in CK mode: stepByStepCK advances it, onPictureTaken puts it in the
     * file name and onResume finishes the activity once it passes 5.
     */
    private var count = 0

    private fun calculatorScale600(size: Int): Int {
        return (size.toDouble() / (size / 600.0) / 2).toInt()
    }

    private fun calculatorScale800(size: Int): Int {
        return (size.toDouble() / (size / 800.0) / 2).toInt()
    }

    /**
     * Runs from onDestroy and merges whatever the CK folder holds at that moment. The step number
     * in each name (CK2 to CK5) decides which becomes the frame and which quadrant each image fills.
     */
    private fun checkCKFolder() {
        // Same folder that onPictureTaken writes into.
        val directory = File("$filesDir/$folderParent")
        when (nameFolder) {
            "CK" -> {
                // The captures are named CK plus one step digit, so sorting by name puts them in
                // step order.
                val children = directory.listFiles().apply { sortBy { it.name } }
                // Three images: the first fills the top-left quarter, the second the top-right,
                // and the third is stretched across the bottom half. Any other file count is left
                // unmerged.
                if (children.size == 3) {
                    val frame = children[0]
                    val frameBitmap = BitmapFactory.decodeFile(frame.absolutePath)
                    val imgOne = children[1]
                    val imgOneBitmap = BitmapFactory.decodeFile(imgOne.absolutePath)
                    val imgThree = children[2]
                    val imgThreeBitmap = BitmapFactory.decodeFile(imgThree.absolutePath)
                    // The sources are already decoded in memory, so deleting them here leaves only
                    // the merged file in the folder.
                    deleteImageAfterMerge(children)
                    val img = mergeThreeBitmap(frameBitmap, imgOneBitmap, imgThreeBitmap)
                    FileOutputStream("$filesDir/$folderParent/$nameFolder.jpg").use { img.compress(Bitmap.CompressFormat.JPEG, 100, it) }
                }

                // Four images fill a 2x2 grid, and the result is saved as CK1.jpg rather than
                // CK.jpg.
                if (children.size == 4) {
                    val frame = children[0]
                    val frameBitmap = BitmapFactory.decodeFile(frame.absolutePath)
                    val imgOne = children[1]
                    val imgOneBitmap = BitmapFactory.decodeFile(imgOne.absolutePath)
                    val imgTwo = children[2]
                    val imgTwoBitmap = BitmapFactory.decodeFile(imgTwo.absolutePath)
                    val imgThree = children[3]
                    val imgThreeBitmap = BitmapFactory.decodeFile(imgThree.absolutePath)
                    deleteImageAfterMerge(children)
                    val img = mergeFourBitmap(frameBitmap, imgOneBitmap, imgTwoBitmap, imgThreeBitmap)
                    FileOutputStream("$filesDir/$folderParent/${nameFolder}1.jpg").use { img.compress(Bitmap.CompressFormat.JPEG, 100, it) }
                }
            }
        }
    }

    private fun checkPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera()
        } else {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), REQUEST_PERMISSION_CAMERA)
        }
    }

    /**
     * The result of delete is ignored, so a file that cannot be removed simply stays.
     */
    private fun deleteImageAfterMerge(arrayFile: Array<File>) {
        for (file in arrayFile) {
            file.delete()
        }
    }

    /**
     * Each input is scaled to 400x300 without keeping its aspect ratio, then drawn on an 800x600
     * canvas at (0,0), (400,0), (0,300) and (400,300).
     */
    private fun mergeFourBitmap(frame: Bitmap, img: Bitmap, img2: Bitmap, img3: Bitmap): Bitmap {
        var width = 400
        var height = 300
        val frameBitmap: Bitmap = Bitmap.createScaledBitmap(frame, width, height, false)
        val image1Bitmap: Bitmap = Bitmap.createScaledBitmap(img, width, height, false)
        val image2Bitmap: Bitmap = Bitmap.createScaledBitmap(img2, width, height, false)
        val image3Bitmap: Bitmap = Bitmap.createScaledBitmap(img3, width, height, false)
        width = 800
        height = 600
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawBitmap(frameBitmap, 0f, 0f, null)
        canvas.drawBitmap(image1Bitmap, frameBitmap.width / 1f, 0f, null)
        canvas.drawBitmap(image2Bitmap, 0f, frameBitmap.height / 1f, null)
        canvas.drawBitmap(image3Bitmap, image2Bitmap.width / 1f, frameBitmap.height / 1f, null)
        return bitmap
    }

    /**
     * Like mergeFourBitmap, but the third image is scaled to 800x300 so that it spans the whole
     * bottom row.
     */
    private fun mergeThreeBitmap(frame: Bitmap, img: Bitmap, img2: Bitmap): Bitmap {
        var width = 400
        var height = 300
        val frameBitmap: Bitmap = Bitmap.createScaledBitmap(frame, width, height, false)
        val image1Bitmap: Bitmap = Bitmap.createScaledBitmap(img, width, height, false)
        val image2Bitmap: Bitmap = Bitmap.createScaledBitmap(img2, width * 2, height, false)
        width = 800
        height = 600
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawBitmap(frameBitmap, 0f, 0f, null)
        canvas.drawBitmap(image1Bitmap, frameBitmap.width / 1f, 0f, null)
        canvas.drawBitmap(image2Bitmap, 0f, frameBitmap.height / 1f, null)
        return bitmap
    }

    private fun openCamera() {
        mCamera = Camera.open()
        // Turns the preview 90 degrees for portrait display. Saved photos get the same turn in
        // onPictureTaken.
        mCamera?.setDisplayOrientation(90)
        mPreview = CameraPreview(this, mCamera)
        val prev = findViewById<FrameLayout>(R.id.cameraPreview)
        // A new preview view is added on every open. onStop removes the old one, so only one is
        // attached at a time.
        prev.addView(mPreview)
    }

    private fun releaseCameraAndPreview() {
        if (mCamera != null) {
            mCamera?.release()
            mCamera = null
        }
    }

    /**
     * Each call advances count, and it is called from both onCreate and onResume (while no camera
     * is held). onCreate moves it from 0 to 1 without changing the label, so the first onResume
     * shows the front-card prompt. The four prompts use values 1 to 4.
     */
    @SuppressLint("SetTextI18n")
    private fun stepByStepCK() {
        // Outside CK mode, neither the label nor count changes.
        when (nameFolder) {
            "CK" -> {
                val language = MainApplication.locale
                when (count) {
                    1 -> {
                        val txtName = findViewById<TextView>(R.id.txtNameFile)
                        txtName.text = language.idcardfront
                    }

                    2 -> {
                        val txtName = findViewById<TextView>(R.id.txtNameFile)
                        txtName.text = language.idcardback
                    }

                    3 -> {
                        val txtName = findViewById<TextView>(R.id.txtNameFile)
                        txtName.text = language.signature
                    }

                    4 -> {
                        val txtName = findViewById<TextView>(R.id.txtNameFile)
                        txtName.text = language.informationconfirmationform
                    }
                }

                count++
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_camera)

        // Extras use the keys "parentfolder" and "namefolder", while this activity passes the same
        // values on to the editor as "folderParent" and "nameFolder".
        folderParent = intent.getStringExtra("parentfolder")
        nameFolder = intent.getStringExtra("namefolder")
        bitmapManager = BitmapManager()
        configManager = ConfigManager()
        var txtName = findViewById<TextView>(R.id.txtNameFile)
        // Shows the folder name first. In CK mode the first onResume replaces it with a prompt.
        txtName?.text = nameFolder
        stepByStepCK()
        // The camera is opened in onResume, not here, once the permission is granted.
        findViewById<ImageButton>(R.id.btnBack).setOnClickListener {
            mCamera?.release()
            finish()
        }
        findViewById<ImageButton>(R.id.imTakePhoto).setOnClickListener {
            takePhoto()
        }
    }

    override fun onDestroy() {
        // The merge runs first, while folderParent and nameFolder are still set. The camera is
        // released after super.onDestroy.
        checkCKFolder()
        super.onDestroy()
        mCamera?.release()
    }

    /**
     * The work runs on a separate thread. safeToTakePhoto is reset only at its end or when saving
     * fails, so taps cannot start another capture until the editor has been launched.
     */
    override fun onPictureTaken(data: ByteArray?, camera: Camera?) {
        thread = Thread {
            mCamera?.stopPreview()
            mCamera?.cancelAutoFocus()
            // CK shots are named by step, for example CK2.jpeg. Other folders use a millisecond
            // timestamp so shots do not overwrite each other.
            val name = if (nameFolder == "CK") {
                "$folderParent/$nameFolder$count.jpeg"
            } else {
                "$folderParent/$nameFolder${Calendar.getInstance().timeInMillis}.jpeg"
            }
            val output = File("$filesDir/$name")
            var bitmap: Bitmap? = null
            var outputStream: FileOutputStream? = null
            try {
                outputStream = FileOutputStream(output)
                // A null data or a failed decode throws inside the try, so it takes the catch path
                // and the partly written file is deleted.
                val orientedBitmap = bitmapManager?.decodeSampledBitmapFromResource(data!!, 794, 1123)
                bitmap = orientedBitmap
                // For a 794x1123 bitmap the rotated result is 1123x794, because rotate swaps width
                // and height at 90 degrees.
                bitmap = rotate(orientedBitmap!!, 90f)
                // EXIF tags are written only when compress reports success.
                if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)) {
                    val exif = ExifInterface(output.absolutePath)
                    exif.setAttribute(ExifInterface.TAG_EXPOSURE_TIME, getString(R.string.exposttime))
                    exif.setAttribute(ExifInterface.TAG_MODEL, getString(R.string.key))
                    exif.saveAttributes()
                }
            } catch (e: Exception) {
                // Saving failed: the broken file is dropped and the preview and shutter come back
                // in place of the editor.
                output.delete()
                safeToTakePhoto = true
                runOnUiThread {
                    mCamera?.startPreview()
                    showShutter()
                }
                return@Thread
            } finally {
                outputStream?.close()
                bitmap?.recycle()
            }
            // Inside the thread lambda, this still refers to the activity, which serves as the
            // Intent context.
            val intent = Intent(this, EditImageActivity::class.java)
            intent.putExtra("uri", output.absolutePath)
            intent.putExtra("folderParent", folderParent)
            intent.putExtra("nameFolder", nameFolder)
            startActivity(intent)
            safeToTakePhoto = true
        }
        thread?.start()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            REQUEST_PERMISSION_CAMERA -> {
                // A denied or empty result, such as a cancelled dialog, closes the screen, because
                // nothing can be captured without the camera.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera()
                } else {
                    finish()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The permission dialog only pauses the activity, so a camera opened on its grant is still
        // held here; only a first start or a return after onStop asks for one and takes a step.
        if (mCamera == null) {
            checkPermission()
            stepByStepCK()
        }
        // Only reachable in CK mode: after the fifth such resume count becomes 6, which is past the
        // four prompts.
        if (count > 5) {
            finish()
        }
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()

        // Stops a capture that is still running when the screen leaves the foreground.
        if (thread != null) {
            thread?.interrupt()
        }
        if (mCamera != null) {
            mCamera?.let {
                // Detaches the preview from its surface holder and its frame before release, so
                // holder events no longer reach it once the camera is gone; onResume adds a new one.
                mPreview?.holder?.removeCallback(mPreview)
                findViewById<FrameLayout>(R.id.cameraPreview)?.removeView(mPreview)
                it.release()
                // Clearing the field makes the next onResume reopen the camera and, in CK mode,
                // advance to the next step.
                mCamera = null
            }
        }
        // Restores the shutter in case the screen stopped while the progress bar was showing.
        showShutter()
    }

    /**
     * Undoes the busy state that takePhoto sets: it hides the spinner and shows the shutter button
     * again.
     */
    private fun showShutter() {
        findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
        findViewById<ImageButton>(R.id.imTakePhoto)?.visibility = View.VISIBLE
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event?.action == MotionEvent.ACTION_DOWN) {
            if (safeToTakePhoto) {
                // A touch anywhere on the screen starts autofocus when no shot is pending. The
                // focus result is not used.
                mCamera?.autoFocus(Camera.AutoFocusCallback { success, camera ->

                })
            }
        }
        // Returning true consumes every touch event, not only ACTION_DOWN.
        return true
    }

    /**
     * Builds a new bitmap through the rotation matrix with filtering on, leaving the input
     * unchanged.
     */
    fun rotate(bitmap: Bitmap, degree: Float): Bitmap {
        val w = bitmap.width
        val h = bitmap.height
        val mtx = Matrix()
        mtx.setRotate(degree)

        return Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true)
    }

    fun takePhoto() {
        // Capture starts only when ConfigManager's free-space check returns true. Otherwise a
        // toast is shown.
        val isExistFreeSpace = configManager?.isFreeSpaceInternalStorage()!!
        if (isExistFreeSpace) {
            try {
                val progressBar = findViewById<ProgressBar>(R.id.progressBar)
                // The spinner appears before the pending-shot check, so a tap during a capture
                // keeps the busy state until the capture thread ends.
                progressBar?.visibility = View.VISIBLE
                val imTakePhoto = findViewById<ImageButton>(R.id.imTakePhoto)
                imTakePhoto?.visibility = View.INVISIBLE
                if (!safeToTakePhoto) {
                    return
                }
                val params = mCamera?.parameters
                // Requests JPEG at full quality. onPictureTaken later decodes and re-encodes it at
                // quality 100.
                params?.setJpegQuality(100)
                params?.pictureFormat = ImageFormat.JPEG
                mCamera?.parameters = params
                // This activity is passed as the JPEG callback, so the image data arrives in
                // onPictureTaken.
                mCamera?.takePicture(null, null, this)
                safeToTakePhoto = false
            } catch (ignored: Exception) {
                // No capture started, so the shutter comes back for another try.
                showShutter()
            }
        } else {
            // The message text comes from MainApplication.locale, as the CK prompts do.
            Toast.makeText(applicationContext, MainApplication.locale.errorStorage, Toast.LENGTH_SHORT).show()
        }
    }
}
