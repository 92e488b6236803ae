// Stand-in for Android Image Cropper's com.theartofdev.edmodo.cropper.CropImageView (named in
// layout_edit_image): the library is not served here. It shows a bitmap loaded from a uri, rotates it,
// and crops it; the crop window is the whole image (there are no touch handles).
package com.theartofdev.edmodo.cropper

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.ImageView

class CropImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ImageView(context, attrs) {
    private var bitmap: Bitmap? = null
    private var loadError: Exception? = null
    private var onCropImageCompleteListener: OnCropImageCompleteListener? = null

    fun interface OnCropImageCompleteListener {
        fun onCropImageComplete(view: CropImageView?, result: CropResult)
    }

    class CropResult(val bitmap: Bitmap?, val error: Exception?) {
        val isSuccessful: Boolean
            get() = error == null && bitmap != null
    }

    /** The image inside the crop window (the whole image), or null when none is loaded. */
    val croppedImage: Bitmap?
        get() {
            val source = bitmap ?: return null
            return Bitmap.createBitmap(source, 0, 0, source.width, source.height)
        }

    fun setOnCropImageCompleteListener(listener: OnCropImageCompleteListener?) {
        onCropImageCompleteListener = listener
    }

    /** Loads the image at [uri] (file or content uri) and shows it. A failure is reported by the next crop. */
    fun setImageUriAsync(uri: Uri) {
        try {
            val decoded = context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
            loadError = if (decoded == null) IllegalArgumentException("Cannot decode image: $uri") else null
            setImageBitmap(decoded)
        } catch (e: Exception) {
            loadError = e
            setImageBitmap(null)
        }
    }

    override fun setImageBitmap(bm: Bitmap?) {
        bitmap = bm
        if (bm != null) loadError = null
        super.setImageBitmap(bm)
    }

    /** Rotates the shown image clockwise by [degrees]. */
    fun rotateImage(degrees: Int) {
        val source = bitmap ?: return
        if (degrees % 360 == 0) return
        val matrix = Matrix()
        matrix.postRotate(degrees.toFloat())
        val rotated = Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
        bitmap = rotated
        super.setImageBitmap(rotated)
    }

    /** Crops the image and hands the result to the OnCropImageCompleteListener on the main thread. */
    fun getCroppedImageAsync() {
        // The crop is made at once on the calling thread, and only the listener call is posted,
        // whereas the library crops in a background task.
        val result = try {
            val cropped = croppedImage
            CropResult(cropped, if (cropped == null) (loadError ?: IllegalStateException("No image loaded")) else null)
        } catch (e: Exception) {
            CropResult(null, e)
        }
        Handler(Looper.getMainLooper()).post {
            onCropImageCompleteListener?.onCropImageComplete(this, result)
        }
    }
}
