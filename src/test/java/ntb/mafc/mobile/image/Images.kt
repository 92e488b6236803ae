package ntb.mafc.mobile.image

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import java.io.ByteArrayOutputStream
import java.io.File

/** Real JPEG bytes of a [w]x[h] image in one [color] (needs @GraphicsMode(NATIVE)). */
fun jpeg(w: Int, h: Int, color: Int = Color.RED): ByteArray {
    val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
    bitmap.eraseColor(color)
    return ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
}

fun File.writeJpeg(w: Int, h: Int, color: Int = Color.RED): File {
    parentFile.mkdirs()
    writeBytes(jpeg(w, h, color))
    return this
}

/** Width x height of the image in [file], e.g. "300x400". */
fun size(file: File): String {
    val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    BitmapFactory.decodeFile(file.path, options)
    return "${options.outWidth}x${options.outHeight}"
}
