// Stands in for the company's HTTP API, the server behind fec.mobile.activity.api.FesgoAPI.
// A small working server (JDK HttpServer + Gson) that serves every FesgoAPI method at the paths and
// parameter names FesgoAPI declares. It keeps its data in memory (Store), seeded from
// stubs/api/seed.json, and computes every answer from it.
package apistandin

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class ApiStandIn(seed: File = File("stubs/api/seed.json")) {

    val store: Store = Gson().fromJson(seed.readText(Charsets.UTF_8), Store::class.java)

    private val gson = Gson()
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    /** Query, form and multipart text fields of one request, and its uploaded file if any. */
    class Req(val params: Map<String, String>, val file: FilePart?) {
        operator fun get(name: String): String? = params[name]
    }

    private val routes: Map<String, (Req) -> Any> = mapOf(
        "api/login" to this::login,
        "api/password" to this::changePassword,
        "api/blacklist" to this::blacklist,
        "api/applications" to this::applications,
        "api/dashboard" to this::dashboard,
        "api/notifications/viewed" to this::viewed,
        "api/defer/idf1" to this::deferByIdf1,
        "api/defer/cmnd" to this::deferByCmnd,
        "api/defer/tool-cmnd" to this::toolCmnd,
        "api/defer/dup-cmnd" to this::dupCmnd,
        "api/defer/expired" to this::deferExpired,
        "api/defer/cmnd-sgb" to this::deferByCmndSgb,
        "api/defer/uploaded" to this::defersUploaded,
        "api/upload/count" to this::uploadCount,
        "api/documents" to this::documents,
        "api/upload/newapp" to { r -> upload(r, true) },
        "api/upload/hardqde" to { r -> upload(r, false) },
        "api/upload/softqde" to { r -> upload(r, false) },
        "api/history/status" to this::historyByDate,
        "api/history/status-by-id" to this::historyById,
        "api/history/uploaded" to this::uploadedHistory,
        "api/finone/cmnd" to this::finOneByCmnd,
        "api/finone/idf1" to this::finOneByIdf1,
        "api/products" to { _ -> products() }
    )

    /** Binds 127.0.0.1:[port] (0 = any free port) and returns the bound port. */
    fun start(port: Int): Int {
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        val pool = Executors.newCachedThreadPool { r -> Thread(r, "api-stand-in").apply { isDaemon = true } }
        s.createContext("/") { handle(it) }
        s.executor = pool
        s.start()
        server = s
        executor = pool
        return s.address.port
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
        executor = null
    }

    private fun handle(ex: HttpExchange) {
        var code = 200
        val result: Any = try {
            val params = HashMap<String, String>()
            parseForm(ex.requestURI.rawQuery, params)
            val body = ex.requestBody.readBytes()
            val type = ex.requestHeaders.getFirst("Content-Type") ?: ""
            var file: FilePart? = null
            if (type.startsWith("multipart/form-data", true)) file = parseMultipart(body, type, params)
            else if (type.startsWith("application/x-www-form-urlencoded", true)) parseForm(String(body, Charsets.UTF_8), params)
            val route = routes[ex.requestURI.path.trim('/')]
            if (route == null) {
                code = 404
                st("0", "No such endpoint: ${ex.requestURI.path}")
            } else synchronized(store) { route(Req(params, file)) }
        } catch (e: Exception) {
            code = 500
            st("0", "Server error: $e")
        }
        val bytes = gson.toJson(result).toByteArray(Charsets.UTF_8)
        ex.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun parseForm(text: String?, into: MutableMap<String, String>) {
        if (text.isNullOrEmpty()) return
        for (pair in text.split('&')) {
            if (pair.isEmpty()) continue
            val key = URLDecoder.decode(pair.substringBefore('='), "UTF-8")
            into[key] = URLDecoder.decode(pair.substringAfter('=', ""), "UTF-8")
        }
    }

    private fun st(status: String, msg: String? = null, vararg more: Pair<String, Any?>): Map<String, Any?> =
        linkedMapOf("status" to status, "msg" to msg, *more)

    private fun today() = LocalDate.now().toString()

    private fun cmndOf(r: Req) = r["cmnd"] ?: ""

    private fun isOpenDefer(a: AppRec) = a.defer_stt == 1

    private fun isExpired(a: AppRec) = day(a.defer_expiry)?.isBefore(LocalDate.now()) ?: false

    private fun reasonOf(a: AppRec) = a.reason_mafc.ifEmpty { a.reason_sgb }

    // --- users ---

    private fun login(r: Req): Any {
        val u = store.user(r["username"])
        if (u == null || !u.password_md5.equals(r["password"]?.trim(), true)) {
            return st("0", "Wrong sale code or password", "is_pwd_changed" to false)
        }
        u.security = r["security"]
        u.token = r["req_id"]
        return st("1", "Login successful", "fullname" to u.sale_code, "channel" to u.channel,
            "is_pwd_changed" to u.pwd_changed)
    }

    private fun changePassword(r: Req): Any {
        val u = store.user(r["username"]) ?: return st("0", "Unknown sale code")
        val md5 = r["password"]?.trim()?.lowercase()
        if (md5 == null || !Regex("[0-9a-f]{32}").matches(md5)) return st("0", "Invalid password")
        u.password_md5 = md5
        u.pwd_changed = true
        return st("1", "Password changed")
    }

    // --- applications, dashboard, notifications ---

    private fun dashBoardItem(a: AppRec) = linkedMapOf(
        "id" to a.id, "title" to a.flag, "customer_name" to a.customer_name, "customer_id" to a.customer_id,
        "status_f1" to a.finone_status, "app_id" to a.app_id, "last_time" to a.last_time,
        "reason_sgb" to a.reason_sgb, "reason_mafc" to a.reason_mafc, "flag" to a.flag,
        "customer_phone" to a.phone, "defer_stt" to a.defer_stt, "sl" to 1, "tong_notification" to a.unread
    )

    /** The user's applications; type "" or "all" gives all of them, otherwise those of that flag. */
    private fun applications(r: Req): Any {
        val type = r["type"]?.trim() ?: ""
        return store.appsOf(r["username"])
            .filter { type.isEmpty() || type.equals("all", true) || it.flag == type }
            .map(this::dashBoardItem)
    }

    /** Per flag in FLAGS order: sl = number of applications, tong_notification = unread count. */
    private fun dashboard(r: Req): Any {
        val apps = store.appsOf(r["ccCode"])
        return FLAGS.mapIndexed { i, flag ->
            val ofFlag = apps.filter { it.flag == flag }
            linkedMapOf("id" to i, "title" to flag, "flag" to flag, "sl" to ofFlag.size,
                "tong_notification" to ofFlag.sumOf { it.unread })
        }
    }

    /** id > 0 clears that application's unread count; else type MAFC / SAIGON BPO clears the user's defers. */
    private fun viewed(r: Req): Any {
        val id = r["id"]?.trim()?.toIntOrNull() ?: 0
        val flag = when (r["type"]?.trim()?.uppercase()) {
            "MAFC" -> "DEFER MAFC"
            "SAIGON BPO" -> "DEFER SGB"
            else -> null
        }
        val apps = if (id > 0) store.applications.filter { it.id == id }
        else if (flag != null) store.appsOf(r["ccCode"]).filter { it.flag == flag }
        else emptyList()
        val cleared = apps.sumOf { it.unread }
        apps.forEach { it.unread = 0 }
        return st(if (apps.isEmpty()) "0" else "1", "$cleared notifications marked as viewed", "count" to cleared)
    }

    // --- defers ---

    private fun defer(a: AppRec, status: String, msg: String) = linkedMapOf(
        "status" to status, "management_id" to a.management_id, "idf1" to a.app_id,
        "customer_name" to a.customer_name, "customer_id" to a.customer_id, "msg" to msg
    )

    private fun deferByIdf1(r: Req): Any {
        val idf1 = r["idf1"]?.trim() ?: ""
        val a = store.appsOf(r["username"]).firstOrNull { idf1.isNotEmpty() && it.app_id == idf1 && isOpenDefer(it) }
            ?: return st("0", "invalid idf1")
        return defer(a, "1", "OK")
    }

    private fun deferByCmnd(r: Req): Any {
        val cmnd = cmndOf(r)
        val a = store.appsOf(r["username"]).firstOrNull { it.customer_id == cmnd && isOpenDefer(it) }
            ?: return st("0", "No open defer for customer ID $cmnd")
        return defer(a, "1", "OK")
    }

    /** "1" while the defer of this IDF1 is open and not expired, "0" otherwise. */
    private fun deferExpired(r: Req): Any {
        val idf1 = r["idf1"]?.trim() ?: ""
        val a = store.applications.firstOrNull { idf1.isNotEmpty() && it.app_id == idf1 && isOpenDefer(it) }
            ?: return st("0", "No open defer for IDF1 $idf1")
        return if (isExpired(a)) st("0", "Defer expired on ${a.defer_expiry}") else st("1", "Defer open until ${a.defer_expiry}")
    }

    /** Reversed meaning: "0" = an open, unexpired defer exists for this customer ID, "1" = rejected with a reason. */
    private fun deferByCmndSgb(r: Req): Any {
        val cmnd = cmndOf(r)
        val a = store.appsOf(r["username"]).firstOrNull { it.customer_id == cmnd && isOpenDefer(it) }
            ?: return rejected("1", "No open defer for customer ID $cmnd")
        return if (isExpired(a)) rejected("1", "The defer of customer ID $cmnd expired on ${a.defer_expiry}")
        else st("0", "OK")
    }

    private fun rejected(status: String, reason: String) = st(status, null, "reason" to reason)

    /** "1" with a reason when the customer ID already has an application that is not cancelled. */
    private fun dupCmnd(r: Req): Any {
        val cmnd = cmndOf(r)
        val a = store.applications.firstOrNull { it.customer_id == cmnd && it.flag != "CANCEL" }
            ?: return st("0", "No application for customer ID $cmnd")
        return rejected("1", "Customer ID $cmnd already has an application (${a.flag}" +
                (if (a.app_id.isEmpty()) "" else ", IDF1 ${a.app_id}") + ") by ${a.sale_code}")
    }

    /** The tool check of a new customer ID: 9 or 12 digits and not rejected; "0" with "NOT OK" when malformed. */
    private fun toolCmnd(r: Req): Any {
        val cmnd = cmndOf(r)
        if (!Regex("\\d{9}|\\d{12}").matches(cmnd)) return st("0", "NOT OK")
        val rejected = store.tool_rejected.firstOrNull { it.customer_id == cmnd }
        return if (rejected != null) st("0", rejected.msg) else st("1", "OK")
    }

    private fun defersUploaded(r: Req): Any =
        store.uploads.filter { it.user.equals(r["username"]?.trim(), true) && it.type == "HOSOBOSUNG" }.map {
            linkedMapOf("id" to it.id, "customer_name" to it.customer_name, "customer_id" to it.customer_id,
                "app_id" to it.idf1?.toIntOrNull()?.takeIf { n -> n > 0 }, "last_time" to it.date, "reason" to it.reason)
        }

    // --- documents and uploads ---

    private fun documents(r: Req): Any {
        val group = r["groupName"]?.trim()
        return store.documents[group] ?: store.documents[store.product_groups.firstOrNull()] ?: emptyList<Doc>()
    }

    private fun uploadCount(r: Req): Any {
        val date = day(r["date"]) ?: return st("0", "Invalid date")
        val n = store.uploads.count {
            it.user.equals(r["username"]?.trim(), true) && day(it.date) == date && it.type == r["type"]?.trim()
        }
        return st("1", null, "count" to n)
    }

    /**
     * A new application (zip required) is added with flag UPLOAD. A QDE (hard: zip, soft: fields only)
     * is matched by IDF1, else by management id, else by the open defer of the customer ID, and
     * closes that defer (flag DEFER UPLOAD).
     */
    private fun upload(r: Req, newApp: Boolean): Any {
        val u = store.user(r["ccCode"]) ?: return st("0", "Unknown sale code")
        val cus = r["cus_id"]?.trim() ?: ""
        if (cus.isEmpty()) return st("0", "Missing customer ID")
        if (r.file != null && r.file.size == 0) return st("0", "Empty file")
        val idf1 = r["idf1"]?.trim()?.takeUnless { it.isEmpty() || it == "-1" || it == "null" }
        val managementId = r["management_id"]?.trim()?.toLongOrNull()
        if (newApp) {
            if (r.file == null) return st("0", "Missing zip file")
            store.applications.add(AppRec(id = (store.applications.maxOfOrNull { it.id } ?: 0) + 1,
                sale_code = u.sale_code, customer_name = r["cus_name"] ?: "", customer_id = cus,
                flag = "UPLOAD", date = today(), last_time = today()))
        } else {
            val mine = store.appsOf(u.sale_code)
            val a = (if (idf1 != null) mine.firstOrNull { it.app_id == idf1 }
            else if (managementId != null) mine.firstOrNull { it.management_id == managementId }
            else mine.firstOrNull { it.customer_id == cus && isOpenDefer(it) })
                ?: return st("0", "No defer matches this upload")
            a.flag = "DEFER UPLOAD"
            a.defer_stt = 0
            a.last_time = today()
        }
        store.uploads.add(Upload(id = (store.uploads.maxOfOrNull { it.id } ?: 0) + 1, user = u.sale_code,
            channel = r["ccChannel"], customer_id = cus, customer_name = r["cus_name"], date = today(),
            type = r["upType"]?.trim()?.ifEmpty { null } ?: if (newApp) "HOSOMOI" else "HOSOBOSUNG",
            file_name = r.file?.name, file_size = r.file?.size ?: 0, latitude = r["latitude"],
            longitude = r["longitude"], reason = r["reason"], idf1 = r["idf1"], management_id = r["management_id"]))
        return st("1", "Upload successful")
    }

    // --- lookups ---

    /** BAD, PROCESSING, SUCCESS or DEFER, the statuses the app status search offers. */
    private fun category(flag: String) = when (flag) {
        "CANCEL" -> "BAD"
        "FINISH DE" -> "SUCCESS"
        "DEFER SGB", "DEFER MAFC", "DEFER UPLOAD" -> "DEFER"
        else -> "PROCESSING"
    }

    private fun appStatus(apps: List<AppRec>) = linkedMapOf(
        "status" to if (apps.isEmpty()) "0" else "1",
        "content" to apps.map {
            linkedMapOf("ID F1" to it.app_id, "Status" to category(it.flag), "Cancel" to if (it.flag == "CANCEL") "Y" else "N",
                "Reason" to reasonOf(it), "Customer Name" to it.customer_name, "DE Time" to it.date)
        })

    private fun historyByDate(r: Req): Any {
        val type = r["typeview"]?.trim()?.uppercase()
        return appStatus(store.appsOf(r["username"]).filter {
            inRange(it.date, r["fromdate"], r["todate"]) && (type.isNullOrEmpty() || type == "ALL" || category(it.flag) == type)
        })
    }

    private fun historyById(r: Req): Any =
        appStatus(store.appsOf(r["username"]).filter { it.customer_id == r["cusID"]?.trim() })

    private fun uploadedHistory(r: Req): Any =
        store.uploads.filter {
            it.user.equals(r["username"]?.trim(), true) && it.type == r["type"]?.trim() &&
                    inRange(it.date, r["startDate"], r["endDate"])
        }.map { linkedMapOf("cus_name" to it.customer_name, "cus_id_number" to it.customer_id) }

    private fun finOne(apps: List<AppRec>) = linkedMapOf(
        "status" to if (apps.isEmpty()) "0" else "1",
        "content" to apps.map {
            linkedMapOf("id_f1" to it.app_id, "last_cas_status" to it.finone_status,
                "reason_needaddinfo_qde" to reasonOf(it), "client_name" to it.customer_name,
                "client_id" to it.customer_id, "qde_starting_time" to it.date, "last_update_time" to it.last_time)
        })

    private fun finOneByCmnd(r: Req): Any =
        finOne(store.appsOf(r["username"]).filter { it.customer_id == cmndOf(r) })

    private fun finOneByIdf1(r: Req): Any {
        val idf1 = r["idf1"]?.trim() ?: ""
        return finOne(store.appsOf(r["username"]).filter { idf1.isNotEmpty() && it.app_id == idf1 })
    }

    private fun products(): Any = store.product_groups.map { mapOf("product_group" to it) }

    private fun blacklist(r: Req): Any {
        val tax = r["taxcode"]?.trim() ?: ""
        val b = store.blacklist.firstOrNull { it.tax_code == tax }
            ?: return st("0", "Tax code $tax is not on the blacklist")
        return st("1", "Tax code $tax is on the blacklist: ${b.company} (${b.reason})")
    }
}

/** Runs the stand-in on args[0] (default 8089) until the process is stopped. */
fun main(args: Array<String>) {
    val port = ApiStandIn().start(args.getOrNull(0)?.toIntOrNull() ?: 8089)
    println("API stand-in listening on http://127.0.0.1:$port/")
    Thread.currentThread().join()
}
