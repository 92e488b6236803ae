/*
 * Tracks the document folders the app stores locally and records which ones have been uploaded. It
 * also deletes old uploaded folders and sends uploads and queries to the FesgoAPI service.
 * Uploaded folders are recorded in the "listfileupload" preferences as a JSON array of path,
 * upload date and count entries. saveFileUploadToJSON adds to that array, listFileWaitingUploaded
 * filters against it, and saveCountDay and removeFileUploadedWhenDeferSuccess drop entries and
 * delete their folders. The server's document list is cached in the "listfile" preferences so that
 * getListFileFromServer can fall back to it when the request fails. Every network call runs on the
 * RxJava io scheduler and reports to the passed FileView or UploadInterface on the Android main
 * thread.
 */
package ntb.mafc.mobile.model

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import fec.mobile.activity.api.FesgoAPI
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import ntb.mafc.mobile.entity.FileEntity
import ntb.mafc.mobile.manager.MainApplication
import ntb.mafc.mobile.view.FileView
import ntb.mafc.mobile.view.UploadInterface
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class FileModel {

    /**
     * Returns -1 when the given Calendar day-of-week is Saturday or Sunday and 0 otherwise, so
     * summing it over the two previous days gives how many weekend days to subtract from a
     * folder's age.
     */
    private fun checkSaturdayAndSunDay(currentDay: Int): Int {
        if (currentDay == Calendar.SUNDAY || currentDay == Calendar.SATURDAY) return -1
        return 0
    }

    /**
     * Counts whole days from the parsed date's midnight (default time zone) to now by integer
     * division of the millisecond difference; an upload dated yesterday and checked at 10:00 today
     * is 34 hours old and yields 1.
     */
    private fun getDifferenceDate(strDate: String): Long {

        val inFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
        val date = Date()
        var difference: Long? = 0
        var qDate: Date? = null

        try {
            qDate = inFormat.parse(strDate)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        // If parsing failed, qDate is still null and the !! throws to the caller instead of
        // returning a value; in removeAfterThreeDay this ends the pass in its catch before the
        // list is rewritten.
        difference = (date.time - qDate!!.time) / (1000*60*60*24)

        return difference
    }

    /**
     * Collects the "path" of every recorded upload; a blank stored string gives an empty list,
     * while malformed JSON makes the JSONArray constructor throw to the caller.
     */
    private fun getListDocumentUploaded(): List<String> {
        val list = getListFileUpload()
        val fileList =mutableListOf<String>()
        if (list.trim() != "") {
            val jsonArray = JSONArray(list)
            val count = jsonArray.length()
            for (index in 0 until count) {
                val json = jsonArray.getJSONObject(index)
                val path = json.getString("path")
                fileList.add(path)
            }
        }
        return fileList
    }

    /**
     * Serves as the fallback when the server list request fails. A missing cache reports the
     * error's message through uploadFaile; otherwise the cached JSON is deserialized with Gson
     * into FileEntity objects and shown as if it came from the server.
     */
    private fun getListFile(documentView: FileView?, t: Throwable?){
        val data = MainApplication.applicationContext().getSharedPreferences("listfile", Context.MODE_PRIVATE).getString("listdata","")
        // The anonymous TypeToken subclass keeps the generic List<FileEntity> type, which Gson
        // needs in order to build the elements as FileEntity rather than generic maps.
        val type = object : TypeToken<List<FileEntity>>() {

        }.type
        when(data){
            "" -> {
                documentView?.uploadFaile(t?.message)
                return
            }
            else -> {
                var listFile : List<FileEntity>? = Gson().fromJson(data, type)
                documentView?.showListDocument(listFile)
            }
        }
    }

    /**
     * Returns the raw JSON array of recorded uploads, or an empty string when nothing was ever
     * saved.
     */
    private fun getListFileUpload(): String {
        return MainApplication.applicationContext().getSharedPreferences("listfileupload", Context.MODE_PRIVATE).getString("listfile","")
    }

    private fun removeAfterThreeDay(listjson: String) {
        // Any exception, such as malformed JSON or a missing key, leaves the stored list as it
        // was, while folders already deleted earlier in the loop stay deleted.
        try {
            val jsonArray = JSONArray(listjson)
            val listFile = JSONArray()
            val count = jsonArray.length()
            // Only the two days before today are checked for weekend days, whatever the entry's
            // actual age.
            val yesterday = Calendar.getInstance()
            yesterday.add(Calendar.DATE, -1)
            val yesterdayOfWeek = yesterday.get(Calendar.DAY_OF_WEEK)
            val dayBeforeYesterday = Calendar.getInstance()
            dayBeforeYesterday.add(Calendar.DATE, -2)
            val dayBeforeYesterdayOfWeek = dayBeforeYesterday.get(Calendar.DAY_OF_WEEK)

            // weekendOffset ranges from -2 to 0. Example: on Monday both Sunday and Saturday count,
            // so weekendOffset = -2, and a folder uploaded the previous Thursday (4 days old) gives
            // 4 - 2 = 2 and is kept.
            var weekendOffset = checkSaturdayAndSunDay(yesterdayOfWeek)
            val dayBeforeYesterdayOffset = checkSaturdayAndSunDay(dayBeforeYesterdayOfWeek)
            weekendOffset += dayBeforeYesterdayOffset

            for (index in 0 until count) {
                val json = jsonArray.getJSONObject(index)
                val path = json.getString("path")
                val dateupload = json.getString("dateupload")
                // An entry four days old on a Wednesday has an offset of 0, so its value is 4,
                // which is more than 3, and its folder is deleted.
                val diffence = getDifferenceDate(dateupload).toInt()+weekendOffset
                if (diffence <= 3) {
                    listFile.put(json)
                } else {
                    // The entry is dropped from the record even if deletion fails, since
                    // deleteRecursively's result is not checked.
                    File(path).deleteRecursively()
                }
            }

            val list = listFile.toString()
            setListFileUpload(list)

        } catch (e: Exception) {

        }
    }

    /**
     * Caches the server document list JSON that getListFile reads back; apply writes it
     * asynchronously.
     */
    private fun saveListFile(listjson: String){
        return MainApplication.applicationContext().getSharedPreferences("listfile", Context.MODE_PRIVATE).edit().putString("listdata",listjson).apply()
    }

    private fun setListFileUpload(listjson: String) {
        MainApplication.applicationContext().getSharedPreferences("listfileupload", Context.MODE_PRIVATE).edit().putString("listfile",listjson).apply()
    }

    /**
     * Asks the server how many uploads this user made today, sending the username from "userinfo"
     * preferences, today's date as yyyy-MM-dd, and type HOSOBOSUNG when isDefer is true or HOSOMOI
     * otherwise. A null isDefer makes the !! throw before any request is made.
     */
    fun getCountUploadPerday(uploadInterface: UploadInterface,isDefer: Boolean?){
        val sharePref = MainApplication.applicationContext().getSharedPreferences("userinfo",
            Context.MODE_PRIVATE)
        val calendar = Calendar.getInstance()
        val date = calendar.time
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)

        var type = "HOSOMOI"
        if(isDefer!!) type = "HOSOBOSUNG"
        MainApplication.client.create(FesgoAPI::class.java)
            .getNumberUploadNewAppAndQDE(sharePref.getString("username",""),dateFormat.format(date),type)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({response->
                uploadInterface.numberUploadPerday(response.count)
            },{ error ->
                uploadInterface.uploadFail(MainApplication.locale.errordataserver)
            })
    }

    /**
     * On success the response is cached as JSON before it is shown, so a later failed request can
     * still show this list through getListFile.
     */
    fun getListFileFromServer(groupName: String?,fileView: FileView?){
        MainApplication.client.create(FesgoAPI::class.java)
            .getListDocument(groupName)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({response->
                val jsonData = Gson().toJson(response)
                saveListFile(jsonData)
                fileView?.showListDocument(response)
            },{ error ->
                getListFile(fileView,error)
            })
    }

    /**
     * Returns the files in the new-document folder whose absolute paths are not recorded as
     * uploaded, and creates the folder first so that listing it does not come back null.
     */
    val listFileWaitingUploaded: List<File> get() {
        val builder = StringBuilder()
        builder.append(MainApplication.applicationContext().filesDir.absolutePath)
                .append('/')
                .append(MainApplication.nameFolderNewDocument)

        val file = File(builder.toString())
        if (!file.exists()) {
            file.mkdirs()
        }

        // Two separate listings are taken so that matches can be removed from allFileLogicDocument
        // while the loop walks allFileNewDocument unchanged.
        var allFileNewDocument = file.listFiles().toMutableList()

        //list new document
        var allFileLogicDocument = File(StringBuilder()
                .append(MainApplication.applicationContext().filesDir.absolutePath)
                .append('/')
                .append(MainApplication.nameFolderNewDocument).toString())
                .listFiles().toMutableList()

        //list document was uploaded
        var listFileWaitingUploadContext = getListDocumentUploaded()
        if(listFileWaitingUploadContext.size > 0){
            for (i in 0 until allFileNewDocument.size){
                val filePath = allFileNewDocument[i].absolutePath
                for(j in 0 until listFileWaitingUploadContext.size){
                    if(filePath == listFileWaitingUploadContext[j]){
                        // File equality compares path strings, and both listings share the same
                        // absolute parent path, so the rebuilt File matches the listed entry.
                        allFileLogicDocument.remove(File(filePath))
                    }
                }
            }
        }
        return allFileLogicDocument
    }

    /**
     * Deletes and forgets every recorded folder whose name equals the second "/"-separated segment
     * of nameFolderDefer. For "docs/abc" that segment is "abc", but for "/docs/abc" it is "docs",
     * because the leading slash yields an empty first segment.
     */
    fun removeFileUploadedWhenDeferSuccess(nameFolderDefer: String){
        try {
            // A name without "/" throws IndexOutOfBoundsException here, which the catch swallows,
            // so nothing is deleted or rewritten.
            val folderName = nameFolderDefer.split("/")[1]
            var jsonArray = JSONArray(getListFileUpload())
            val listFileUpload = JSONArray()
            val count = jsonArray.length()
            for (index in 0 until count) {
                val json = jsonArray.getJSONObject(index)
                val path = json.getString("path")
                val folderMoi = File(path)
                val nameFolderMoi = folderMoi.name
                if(nameFolderMoi == folderName){
                    folderMoi.deleteRecursively()
                }else{
                    listFileUpload.put(json)
                }
            }
            val listfile = listFileUpload.toString()

            setListFileUpload(listfile)

        } catch (e: Exception) {

        }
    }

    /**
     * Prunes the upload record only on weekdays and only when it holds something, so no folder is
     * deleted on Saturday or Sunday.
     */
    fun saveCountDay(){
        val listFileUpload = getListFileUpload()
        val calendar: Calendar = Calendar.getInstance()
        val dayofWeek: Int = calendar.get(Calendar.DAY_OF_WEEK)
        if(listFileUpload.trim() != "" && dayofWeek != Calendar.SUNDAY && dayofWeek != Calendar.SATURDAY) {
            removeAfterThreeDay(listFileUpload)
        }
    }

    /**
     * Appends an entry for the file with today's date and a count of 0. No check is made for an
     * existing entry with the same path, so saving a file twice records it twice.
     */
    fun saveFileUploadToJSON(file: File){

        var json: JSONObject = JSONObject()
        val calendar = Calendar.getInstance()
        val date = calendar.time
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)

        try {
            var jsonArray = if (getListFileUpload() != "") JSONArray(getListFileUpload()) else JSONArray()
            json.put("path", file.absolutePath)
            json.put("dateupload", dateFormat.format(date))
            json.put("count", 0)
            jsonArray.put(json)
            val listfile = jsonArray.toString()

            setListFileUpload(listfile)

        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Sends the zipped document with customer and location fields. Status "1" reports success and
     * "0" reports a fixed failure text. A null response or status, or any other status value,
     * calls neither callback, while a network or parsing error reports the server-data error text.
     */
    fun uploadFileZip(uploadInterface: UploadInterface, filzip: MultipartBody.Part, ccCode: RequestBody, ccChannel: RequestBody, cus_id: RequestBody,
                      cus_name: RequestBody, latitude: RequestBody, longitude: RequestBody, upType: RequestBody) {
        MainApplication.client.create(FesgoAPI::class.java)
                .uploadDocument(filzip, ccCode, ccChannel, cus_id, cus_name, latitude, longitude,upType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    when(response?.status ?: return@subscribe){
                        "0" -> uploadInterface.uploadFail("fail upload")
                        "1" -> uploadInterface.uploadSuccess()
                    }
                }, { error ->
                    uploadInterface.uploadFail(MainApplication.locale.errordataserver)
                })
    }

    /**
     * Follows the same flow as uploadFileZip with reason, idf1 and management_id added, but
     * reports status "0" with the localized upload-error text.
     */
    fun uploadHardQDE(uploadInterface: UploadInterface, filzip: MultipartBody.Part,
                      ccCode: RequestBody?, ccChannel: RequestBody?, cus_id: RequestBody?, cus_name: RequestBody?, latitude: RequestBody?,
                      longitude: RequestBody?, upType: RequestBody, reason: RequestBody?,idf1: RequestBody?,management_id: RequestBody?) {
        MainApplication.client.create(FesgoAPI::class.java)
                .uploadHardQDE(filzip, ccCode, ccChannel, cus_id, cus_name, latitude, longitude,upType,reason,idf1,management_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    when(response?.status ?: return@subscribe){
                        "0" -> uploadInterface.uploadFail(MainApplication.locale.errorupload)
                        "1" -> uploadInterface.uploadSuccess()
                    }
                }, { error ->
                    uploadInterface.uploadFail(MainApplication.locale.errordataserver)
                })
    }

    /**
     * Sends the same fields without any file, always with type "HOSOBOSUNG", and handles the
     * response status the same way as uploadHardQDE.
     */
    fun uploadSoftQDE(uploadInterface: UploadInterface,
                      ccCode: String?, ccChannel: String?, cus_id: String?, cus_name: String?, latitude: String?,
                      longitude: String?, reason: String?,idf1: String?,management_id: String?) {
        MainApplication.client.create(FesgoAPI::class.java)
                .uploadSoftQDE(ccCode, ccChannel, cus_id, cus_name, latitude, longitude,"HOSOBOSUNG",reason,idf1,management_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    when(response?.status ?: return@subscribe){
                        "0" -> uploadInterface.uploadFail(MainApplication.locale.errorupload)
                        "1" -> uploadInterface.uploadSuccess()
                    }
                }, { error ->
                    uploadInterface.uploadFail(MainApplication.locale.errordataserver)
                })
    }
}
