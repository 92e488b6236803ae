/*
 * Manages the app's working files under the internal files directory. At construction it makes
 * sure the defer and newdocument folders exist. It creates and lists subfolders, copies the
 * bundled user guide out of the assets, saves bitmaps as JPEG, and zips a folder before deleting
 * it. Image files become multi-page PDFs in two ways: createMultiFileInPDF renders through Glide
 * and Android's PdfDocument at a fixed page size, and createMultiFilePdfiText decodes with
 * BitmapManager and writes with iText, then reopens the result to check it. The companion splits
 * folder names of the form NAME_ID_CHANNEL.
 */
package ntb.mafc.mobile.manager

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.pdf.PdfDocument
import android.support.v4.app.FragmentActivity
import android.support.v7.app.AppCompatActivity
import android.util.DisplayMetrics
import com.bumptech.glide.Glide
import com.crashlytics.android.Crashlytics
import com.itextpdf.text.Document
import com.itextpdf.text.Image
import com.itextpdf.text.Rectangle
import com.itextpdf.text.pdf.PdfReader
import com.itextpdf.text.pdf.PdfWriter
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import kotlin.io.copyTo
import kotlin.io.deleteRecursively
import kotlin.io.use
import net.lingala.zip4j.core.ZipFile
import net.lingala.zip4j.model.ZipParameters
import net.lingala.zip4j.util.Zip4jConstants

class FileManager(val context: Context) {
    /**
     * Set once in init to context.filesDir, and every path the class builds is rooted here by
     * string interpolation.
     */
    var rootPath: File? = null
    var bitmapManager: BitmapManager? = null

    init {
        rootPath = context.filesDir
        bitmapManager = BitmapManager()

        // Both folders are created if absent each time a FileManager is constructed, and mkdirs
        // also creates any missing parents.
        val defer = File("$rootPath/defer")
        val newDocument = File("$rootPath/newdocument")

        if(!defer.exists()) {
            defer.mkdirs()
        }


        if(!newDocument.exists()) {
            newDocument.mkdirs()
        }
    }
    /**
     * use closes the input even when copying throws. With a null stream nothing is copied, but the
     * output file is still created empty.
     */
    private fun copyInputStreamToFile(inputStream: InputStream?, file: File) {
        inputStream.use { input ->
            FileOutputStream(file).use { output ->
                input?.copyTo(output, 1024)
            }
        }
    }

    /**
     * Creates the folder and any missing parents. A null name makes a folder called "null".
     */
    fun createFolder(filename: String?) : File {
        val file = File("$rootPath/$filename")
        if(!file.exists()) {
            file.mkdirs()
        }
        return file;
    }
    fun checkNewFolderExits(nameFolder: String?): Boolean {
        // Looks only under newdocument, so a folder of the same name elsewhere under the root
        // reports false.
        val file = File("$rootPath/newdocument/$nameFolder")
        return file.exists();
    }
    fun copyFileFromAsset() : File {
        val dir = File(context.filesDir, "/masgo")
        if(!dir.exists()) {
            dir.mkdirs()
        }
        val file = File(context.filesDir, "/masgo/userguide.pdf")

        // The asset is copied only when the target is missing, so an existing userguide.pdf is
        // kept as it is.
        if (!file.exists()) {
            val inputStream = context.assets?.open("userguide.pdf")
            copyInputStreamToFile(inputStream, file)
        }
        return file;
    }
    /**
     * Each image becomes one page, in array order. The context must be a FragmentActivity, and
     * Glide's blocking get() cannot run on the main thread. Returns false when the file could not be written.
     */
    fun createMultiFileInPDF(fileImages: Array<File>?, path: String): Boolean {
        val file = File(path)
        val displayMetrics = DisplayMetrics()
        (context as AppCompatActivity).windowManager.defaultDisplay.getMetrics(displayMetrics)

        val document = PdfDocument()

        var pageNumber = 1
        for (image in fileImages!!) {

            // These values are the default page size in pixels, and the five file names below
            // switch it to 794 by 1123.
            var width: Int = 595
            var height: Int = 842

            if(file.name.equals("SKNH.pdf") || file.name.equals("HDLD.pdf") || file.name.equals("LUONG.pdf") || file.name.equals("HOADON.pdf") || file.name.equals("DN.pdf")) {
                width = 794
                height = 1123
            }

            var bitmap = Glide.with(context as FragmentActivity).load(image).asBitmap().into(width, height).get()
            // Whatever size Glide returns is stretched to exactly width by height, so every page
            // has the chosen size whatever the source aspect ratio.
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true)

            // Page numbers start at 1 and follow array order.
            val pageInfo = PdfDocument.PageInfo.Builder(bitmap.width, bitmap.height, pageNumber).create()
            val page = document.startPage(pageInfo)
            val canvas = page.canvas
            val paint = Paint()
            canvas.drawPaint(paint)
            paint.color = Color.WHITE
            // Draw the bitmap onto the page
            canvas.drawBitmap(bitmap, 0f, 0f, null)

            // Finish page
            document.finishPage(page)
            // Recycling right after finishPage frees each page's bitmap before the next image
            // loads.
            bitmap.recycle()
            pageNumber++
        }

        // Write the PDF file to a file
        var result = true
        // A write failure makes the method return false, and the document is closed below in
        // either case.
        try {
            FileOutputStream(file).use { document.writeTo(it) }
        } catch (e: IOException) {
            e.printStackTrace()
            result = false
        }

        // Close the document
        document.close()
        return result
    }
    fun createMultiFilePdfiText(fileImages: Array<File>?, path: String, nameFile: String): Boolean {
        // A null array returns false without creating the folder or the file.
        if(fileImages != null) {
            val document = Document()
            val dir = File(path)
            if(!dir.exists()) {
                dir.mkdirs()
            }
            val file = File(dir, nameFile)
            // The output file is opened before any image is read, and the PdfReader check at the
            // end is what reports an unreadable result.
            val os = FileOutputStream(file)
            PdfWriter.getInstance(document, os)
            document.open()

            var result = true
            for(fileImage in fileImages) {
                try {
                    // Decoding is downsampled by a power of two toward 1240 by 1754. For a 4960 by
                    // 7016 image, the halves 2480 and 3508 allow inSampleSize 2 and then 4 (1240
                    // and 1754 still meet the target), so the decoded size is 1240 by 1754.
                    var bitmap: Bitmap? = bitmapManager?.decodeSampledBitmapFromFile(fileImage.absolutePath, 1240, 1754)

                    if(bitmap == null) {
                        result = false
                        break
                    }
                    // Landscape images are turned 90 degrees, so every page is portrait before the
                    // fixed scale that ignores aspect ratio.
                    if(bitmap.width > bitmap.height) {
                        bitmap = bitmapManager?.rotate(bitmap, 90f);
                    }
                    var scaledBitmap: Bitmap? = Bitmap.createScaledBitmap(bitmap, 1240, 1754, false)
                    if(scaledBitmap != null) {
                        val stream = ByteArrayOutputStream()
                        // Each page is re-encoded as JPEG at quality 80. The page size is set from
                        // the image's own size before newPage, so the new page takes that size and
                        // the image fills it from the bottom-left corner.
                        scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream)
                        val image = Image.getInstance(stream.toByteArray())
                        val imageRect = Rectangle(image.width, image.height)

                        document.setPageSize(imageRect)
                        image.setAbsolutePosition(0f, 0f)
                        document.newPage()
                        document.add(image)
                    } else {
                        result = false
                        break
                    }
                } catch (e: Exception) {
                    // Any failure stops the loop, and pages already added stay in the document
                    // that is closed below.
                    Crashlytics.log(e.message)
                    result = false
                    break
                }

            }
            try {
                document.close()
                os.flush()
                os.close()
            } catch (e: Exception) {
                Crashlytics.log(e.message)
                result = false
            }

            // Reopening with PdfReader checks that the written file parses. A parse failure
            // returns false even if every page was added.
            try {
                val readerPDF = PdfReader(file.absolutePath)
                readerPDF.close()
            } catch (e: Exception) {
                return false
            }
            return result
        }
        return false
    }
    fun getChildFileInFolder(path: String): Array<File>? {
        // listFiles returns null when the folder is missing or is not a directory.
        val folder = File("$rootPath/$path");
        return folder.listFiles()
    }

    /**
     * Writes JPEG at quality 80 and then recycles the bitmap, so the caller must not use it
     * afterwards.
     */
    fun saveFileToBitmap(path: String, bitmap: Bitmap) {
        val fOut = FileOutputStream(path)
        // 100 means no compression, the lower you go, the stronger the compression
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fOut)
        fOut.flush()
        fOut.close()
        bitmap.recycle()
    }

    fun zipFolder(sourcePath: String, toLocation: String) {
        // Any existing archive is removed first, so the folder is zipped into a fresh file. The
        // source folder is deleted only after addFolder returns, and if it throws, the source is
        // kept.
        val zipFile = File(toLocation)
        if(zipFile.exists()) {
            zipFile.delete()
        }

        val zf = ZipFile(toLocation)

        // Deflate at the highest compression level
        val zipParameters = ZipParameters()
        zipParameters.compressionMethod = Zip4jConstants.COMP_DEFLATE
        zipParameters.compressionLevel = Zip4jConstants.DEFLATE_LEVEL_ULTRA

        zf.addFolder(sourcePath , zipParameters)

        val file = File(sourcePath)
        file.deleteRecursively()
    }

    companion object {
        /**
         * Reads a folder name NAME_ID_CHANNEL as its three parts. The ID and channel are the last
         * two parts, as the name may hold underscores; missing parts are empty. For example,
         * "ABC_D_123456789_web" gives "ABC_D", "123456789" and "web".
         */
        fun folderNameParts(folderName: String): List<String> {
            val parts = folderName.split("_")
            // For "ABC" the split has one part, so idIndex is max(-1, 1) = 1, giving "ABC", "" and
            // "".
            val idIndex = maxOf(parts.size - 2, 1)
            return listOf(parts.take(idIndex).joinToString("_"), parts.getOrElse(idIndex) { "" }, parts.getOrElse(idIndex + 1) { "" })
        }
    }
}
