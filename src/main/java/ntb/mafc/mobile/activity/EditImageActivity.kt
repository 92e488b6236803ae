/*
 * Lets the user rotate, crop and save an image file whose path arrives in the launching intent.
 * Rotation and cropping act on cropImageView, and every asynchronous crop ends in the single
 * completion listener set in onCreate. That listener checks the view's tag: a plain crop shows the
 * result in place, while a crop started by save() writes a JPEG under filesDir, deletes the source
 * file and closes the screen.
 */
package ntb.mafc.mobile.activity

import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.support.v7.app.AppCompatActivity

import java.io.File
import java.io.FileOutputStream
import java.util.Calendar

import kotlinx.android.synthetic.main.layout_edit_image.*

import ntb.mafc.mobile.R
import ntb.mafc.mobile.manager.MainApplication

class EditImageActivity : AppCompatActivity() {
    var uri: String? = null
    var fileNeedEdit: File? = null
    var folderParent:String?=null
    var nameFolder:String?=null
    private fun rotate() {
        // Each press adds a further 90 degrees to the current rotation.
        cropImageView.rotateImage(90)
    }

    fun cropImage() {
        cropImageView.getCroppedImageAsync()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_edit_image)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.baseline_keyboard_backspace_white_24)
        uri = intent.getStringExtra("uri")
        folderParent = intent.getStringExtra("folderParent")
        nameFolder = intent.getStringExtra("nameFolder")
        toolbar.title = MainApplication.locale.editimage
        // The "uri" extra is used as a plain file path; if it is missing, toString() gives the
        // path "null".
        fileNeedEdit = File(uri.toString())
        cropImageView.setImageUriAsync(Uri.fromFile(fileNeedEdit))
        cropImageView?.setOnCropImageCompleteListener { view, result ->
          if (result.isSuccessful){
            // The tag is set only by save(), so crops started with btnCropImage always take the
            // else branch.
            if (view?.tag=="save"){
                // Write the cropped image into the parent folder, then drop the original file
                val timeStamp = Calendar.getInstance().timeInMillis
                // Reads the view's current crop again instead of using result.bitmap.
                val myBitmap: Bitmap? = cropImageView.croppedImage
                if (myBitmap != null) {
                    val root = this.filesDir
                    val myDir = File("$root/$folderParent")
                    // The name is nameFolder followed by the millisecond timestamp, for example
                    // nameFolder "scan" gives "scan<millis>.jpeg".
                    val file = File(myDir, "$nameFolder$timeStamp.jpeg")
                    // Check if file directory not exists then create.
                    if (!myDir.exists()) {
                        myDir.mkdirs()
                    }
                    val outputStream = FileOutputStream(file)
                    myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
                    outputStream.close()
                    // The original is removed only after the new JPEG has been written and its
                    // stream closed.
                    if (fileNeedEdit != null) {
                        if (fileNeedEdit!!.exists()) {
                            fileNeedEdit!!.delete()
                        }
                    }
                }
                finish()
            }else {
                view?.setImageBitmap(result.bitmap)
            }
          }

        }
        btnRotate.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                rotate()
            }
        })
        btnCropImage.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                cropImage()
            }
        })
        btnSavePicture.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                save()
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> {
                finish()
            }

        }
        return super.onOptionsItemSelected(item)

    }
    fun save(){
        // Hiding the button blocks a second save while the asynchronous crop is still running.
        btnSavePicture?.visibility= View.GONE
        cropImageView.tag="save"
        cropImageView.getCroppedImageAsync()
    }
}
