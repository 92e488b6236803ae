/*
 * Tests DocumentActivity's upload for new applications and for QDE defers. Photos are written into
 * the document folders, the upload is confirmed, and the server's store is read to see what was
 * sent. Success shows uploadsuccess and finishes the screen; every refusal shows a toast and
 * leaves the screen open. A hard QDE, one with an IDF1, sends a zip of its folders with the
 * reason, while a soft QDE, with idf1 "-1" and a management id, sends only the reason.
 */
package ntb.mafc.mobile.document

import android.widget.EditText
import apistandin.Upload
import ntb.mafc.mobile.R
import ntb.mafc.mobile.entity.Defer
import ntb.mafc.mobile.model.FileModel
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.util.Date

class UploadTest : DocumentTest() {
    /**
     * Today's date as yyyyMMdd, the middle part of every zip name.
     */
    private val day = SimpleDateFormat("yyyyMMdd").format(Date())

    @Test
    fun newAppIsZippedSentAndRecorded() {
        // One upload by CC0001 today is stored first, and the zip sent below is then named with _2
        // rather than _1.
        api.store.uploads.add(Upload(user = "CC0001", customer_id = "1", date = LocalDate.now().toString(), type = "HOSOMOI"))
        locate()
        val activity = openDocument("TRAN VAN B", "111222333")
        photo("newdocument/TRAN VAN B_111222333_0/CK")
        photo("newdocument/TRAN VAN B_111222333_0/HK")
        upload(activity)

        assertEquals(locale.uploadsuccess, lastToast())
        assertTrue(activity.isFinishing)
        val sent = api.store.uploads.last()
        // Latitude and longitude come from locate()'s fix and are sent as text; channel "0" is the
        // logged-in user's.
        assertEquals(listOf("CC0001_${day}_2.zip", "CC0001", "0", "111222333", "TRAN VAN B", "HOSOMOI", "10.5", "106.25"),
                listOf(sent.file_name, sent.user, sent.channel, sent.customer_id, sent.customer_name, sent.type, sent.latitude, sent.longitude))
        assertTrue(sent.file_size > 0)
        assertEquals("UPLOAD", api.store.applications.last().flag)
        assertTrue(FileModel().listFileWaitingUploaded.isEmpty())
        // Afterwards no folder waits for upload, and the zip is not left in filesDir.
        assertFalse(file("CC0001_${day}_2.zip").exists())
    }

    /** Uploads a new app whose folder [prepare] fills; CK and HK are the required documents. */
    private fun failure(id: String, prepare: (String) -> Unit = { photo("$it/CK"); photo("$it/HK") }): String? {
        // The default prepare step photographs both CK and HK, so each case changes only what its
        // own failure needs. Resetting the toasts keeps lastToast() to this attempt.
        ShadowToast.reset()
        val activity = openDocument("A", id)
        prepare("newdocument/A_${id}_0")
        upload(activity)
        assertFalse(activity.isFinishing)
        return lastToast()
    }

    @Test
    fun newAppFailuresShowTheirTexts() {
        // Without locate() there is no GPS fix, so the attempt stops at the location check.
        assertEquals(locale.errorlocation, failure("111222301"))
        locate()
        assertEquals(locale.erroremptydocument, failure("111222302") { photo("$it/CK") })
        // A file in CK that is not an image makes the PDF step fail, and the text names that
        // folder.
        assertEquals("${locale.errorcreatepdf}: CK . ${locale.pleasecheckandtryagain}", failure("111222303") {
            photo("$it/HK"); file("$it/CK/bad.jpg").writeText("not an image")
        })
        // a required folder gone from disk leaves its PDF missing
        assertEquals(locale.errorconvertimportantpdf, failure("111222304") { photo("$it/CK"); file("$it/HK").delete() })
        // the customer's folder gone from disk leaves nothing to convert
        assertEquals("Không tìm thấy chứng từ để convert", failure("111222307") { file(it).deleteRecursively() })
        // A directory already at the _1 zip path makes zipping fail; it is removed afterwards so
        // the next case can zip.
        file("CC0001_${day}_1.zip/taken").mkdirs()
        assertEquals(locale.errorzip, failure("111222305"))
        file("CC0001_${day}_1.zip").deleteRecursively()
        // With CC0001 removed from the server's users, the upload call itself fails with "fail
        // upload".
        api.store.users.removeIf { it.sale_code == "CC0001" }
        assertEquals("fail upload", failure("111222306"))
        // This count matches deferRefusals, where nothing succeeds, so none of these attempts
        // added an upload record.
        assertEquals(4, api.store.uploads.size)
    }

    /**
     * Builds the Defer that a QDE lookup hands over and types the reason into edReason.
     */
    private fun openDefer(name: String, id: String, idf1: String, managementId: Long?, reason: String) =
            openDocument(name, id, Defer().apply { this.idf1 = idf1; management_id = managementId; customer_name = name })
                    .apply { findViewById<EditText>(R.id.edReason).setText(reason) }

    @Test
    fun hardQdeSendsTheFoldersWithReasonAndIdf1() {
        // An earlier folder for this customer is recorded as uploaded, and the defer upload
        // removes both the folder and its record.
        FileModel().saveFileUploadToJSON(file("newdocument/LE VAN CUONG_234567890_0").apply { mkdirs() })
        locate()
        photo("defer/LE VAN CUONG_234567890_0/CK")
        upload(openDefer("LE VAN CUONG", "234567890", "10000003", null, "Clear ID copy"))

        assertEquals(locale.uploadsuccess, lastToast())
        val sent = api.store.uploads.last()
        // A hard QDE zip is prefixed DEFER_ and ends in _1, and management_id is sent as an empty
        // string when the Defer has none.
        assertEquals(listOf("DEFER_CC0001_${day}_1.zip", "HOSOBOSUNG", "Clear ID copy", "10000003", ""),
                listOf(sent.file_name, sent.type, sent.reason, sent.idf1, sent.management_id))
        assertEquals("DEFER UPLOAD", api.store.applications.first { it.app_id == "10000003" }.flag)
        // the customer's earlier uploaded folder is removed with its record
        assertFalse(file("newdocument/LE VAN CUONG_234567890_0").exists())
        assertEquals("[]", context.getSharedPreferences("listfileupload", 0).getString("listfile", null))
    }

    @Test
    fun softQdeNeedsAReasonAndSendsOnlyIt() {
        locate()
        // A blank reason is refused before anything is sent.
        val activity = openDefer("TRAN THI BINH", "079123456789", "-1", 5001, " ")
        upload(activity)
        assertEquals(locale.emptyreason, lastToast())

        ShadowToast.reset()
        activity.findViewById<EditText>(R.id.edReason).setText("Household book sent")
        upload(activity)
        assertEquals(locale.uploadsuccess, lastToast())
        val sent = api.store.uploads.last()
        // A soft QDE sends no file, so file_name stays null, and the management id is sent as
        // text.
        assertEquals(listOf("079123456789", "Household book sent", "-1", "5001", null),
                listOf(sent.customer_id, sent.reason, sent.idf1, sent.management_id, sent.file_name))
        assertEquals("DEFER UPLOAD", api.store.applications.first { it.management_id == 5001L }.flag)
    }

    @Test
    fun deferRefusals() {
        locate()
        // 10000004 is expired, so the upload is refused with the expired text.
        upload(openDefer("PHAM THI DUNG", "345678901", "10000004", null, "r"))
        assertEquals(locale.expired, lastToast())

        ShadowToast.reset()
        // An empty CK folder holds no photos, which is refused as an empty document.
        file("defer/LE VAN CUONG_234567890_0/CK").mkdirs()
        upload(openDefer("LE VAN CUONG", "234567890", "10000003", null, "r"))
        assertEquals(locale.erroremptydocument, lastToast())
        assertEquals(4, api.store.uploads.size)
    }
}
