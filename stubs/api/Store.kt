// Stands in for the company's HTTP API (see ApiStandIn.kt): the in-memory data of the stand-in,
// loaded from stubs/api/seed.json, and a small multipart/form-data parser for the uploads.
package apistandin

import java.time.LocalDate

class UserRec(
    var sale_code: String = "",
    var password_md5: String = "",
    var channel: String = "",
    var pwd_changed: Boolean = false,
    /** Recorded by the last login. */
    var security: String? = null,
    var token: String? = null
)

class AppRec(
    var id: Int = 0,
    var sale_code: String = "",
    var customer_name: String = "",
    var customer_id: String = "",
    /** IDF1; empty while the application has none yet. */
    var app_id: String = "",
    var phone: String = "",
    var finone_status: String = "",
    /** UPLOAD, IN PROGRESS, FINISH DE, DEFER SGB, DEFER MAFC, DEFER UPLOAD or CANCEL. */
    var flag: String = "",
    var reason_sgb: String = "",
    var reason_mafc: String = "",
    var date: String = "",
    var last_time: String = "",
    /** 1 while a defer is open. */
    var defer_stt: Int = 0,
    var management_id: Long? = null,
    var defer_expiry: String? = null,
    var unread: Int = 0
)

class Upload(
    var id: Int = 0,
    var user: String = "",
    var channel: String? = null,
    var customer_id: String = "",
    var customer_name: String? = null,
    var date: String = "",
    /** HOSOMOI (new application) or HOSOBOSUNG (QDE). */
    var type: String = "",
    var file_name: String? = null,
    var file_size: Int = 0,
    var latitude: String? = null,
    var longitude: String? = null,
    var reason: String? = null,
    var idf1: String? = null,
    var management_id: String? = null
)

class Blacklisted(var tax_code: String = "", var company: String = "", var reason: String = "")

class ToolRejected(var customer_id: String = "", var msg: String = "")

/** Same keys as the app's FileEntity. */
class Doc(
    var short_document_name: String = "",
    var long_document_name: String = "",
    var is_required: Boolean = false,
    var format_type: String = ""
)

class Store(
    var users: MutableList<UserRec> = ArrayList(),
    var applications: MutableList<AppRec> = ArrayList(),
    var uploads: MutableList<Upload> = ArrayList(),
    var blacklist: MutableList<Blacklisted> = ArrayList(),
    var tool_rejected: MutableList<ToolRejected> = ArrayList(),
    var product_groups: MutableList<String> = ArrayList(),
    var documents: MutableMap<String, MutableList<Doc>> = LinkedHashMap()
) {
    fun user(saleCode: String?) = users.firstOrNull { it.sale_code.equals(saleCode?.trim(), true) }

    /** The applications of one sale code; all of them when none is given. */
    fun appsOf(saleCode: String?) =
        applications.filter { saleCode.isNullOrBlank() || it.sale_code.equals(saleCode.trim(), true) }
}

/** The dashboard count order, as FragmentDashBoard reads it (index 0..5), then DEFER UPLOAD. */
val FLAGS = listOf("IN PROGRESS", "DEFER SGB", "DEFER MAFC", "FINISH DE", "CANCEL", "UPLOAD", "DEFER UPLOAD")

/** Reads yyyy-MM-dd and the unpadded yyyy-M-d, ignoring any time part. */
fun day(s: String?): LocalDate? = try {
    val p = s!!.trim().substringBefore(' ').split("-")
    LocalDate.of(p[0].toInt(), p[1].toInt(), p[2].toInt())
} catch (e: Exception) {
    null
}

fun inRange(date: String?, from: String?, to: String?): Boolean {
    val d = day(date) ?: return false
    val f = day(from)
    val t = day(to)
    return (f == null || !d.isBefore(f)) && (t == null || !d.isAfter(t))
}

class FilePart(val field: String, val name: String, val size: Int)

/** Parses a multipart/form-data body: text parts go into [fields], the (last) file part is returned. */
fun parseMultipart(body: ByteArray, contentType: String, fields: MutableMap<String, String>): FilePart? {
    val boundary = contentType.substringAfter("boundary=", "").substringBefore(';').trim().trim('"')
    if (boundary.isEmpty()) return null
    val delim = "--$boundary".toByteArray()
    var file: FilePart? = null
    var at = indexOf(body, delim, 0)
    while (at >= 0) {
        val start = at + delim.size
        if (start + 1 < body.size && body[start] == '-'.code.toByte() && body[start + 1] == '-'.code.toByte()) break
        val next = indexOf(body, delim, start)
        val headEnd = indexOf(body, "\r\n\r\n".toByteArray(), start)
        if (next < 0 || headEnd < 0 || headEnd > next) break
        val head = String(body, start, headEnd - start, Charsets.UTF_8)
        val dataStart = headEnd + 4
        val dataEnd = maxOf(dataStart, next - 2)
        val disposition = head.lines().firstOrNull { it.trim().startsWith("content-disposition", true) } ?: ""
        val name = Regex(";\\s*name=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1) ?: ""
        val fileName = Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
        if (fileName != null) file = FilePart(name, fileName, dataEnd - dataStart)
        else fields[name] = String(body, dataStart, dataEnd - dataStart, Charsets.UTF_8)
        at = next
    }
    return file
}

private fun indexOf(data: ByteArray, pattern: ByteArray, from: Int): Int {
    outer@ for (i in from..data.size - pattern.size) {
        for (j in pattern.indices) if (data[i + j] != pattern[j]) continue@outer
        return i
    }
    return -1
}
