/*
 * Lets the user collect one customer's document images into per-document subfolders under
 * nameFolderTwo, turn each subfolder into a PDF, zip them and upload the zip with user, customer
 * and location fields. Pressing upload runs a chain of steps: uploadZip confirms and checks
 * storage and network, asks fileModel for the day's upload count, numberUploadPerday runs a
 * deferModel check, and the DeferView callbacks lead to uploadNewApp or uploadDefer. Those two
 * start a worker thread that runs uploadNewAndHardQDEDocument and then uploadFileZip, and the
 * result arrives in uploadSuccess or uploadFaile/uploadFail. isUpload, location, numberFileUpload,
 * nameFolderLevelOne, folderzip and isQDEHard are shared across that chain. The isDefer intent
 * flag chooses between the defer path and the new-application path at each step.
 */
package ntb.mafc.mobile.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.media.ExifInterface
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast

import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import kotlinx.android.synthetic.main.layout_document_user.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import ntb.mafc.mobile.R
import ntb.mafc.mobile.customadapter.AdapterDetailFileCustomer
import ntb.mafc.mobile.entity.Defer
import ntb.mafc.mobile.entity.FileEntity
import ntb.mafc.mobile.entity.User
import ntb.mafc.mobile.fragment.DialogFragment
import ntb.mafc.mobile.fragment.FragmentListDocument
import ntb.mafc.mobile.manager.ConfigManager
import ntb.mafc.mobile.manager.FileManager
import ntb.mafc.mobile.manager.LocaleManager
import ntb.mafc.mobile.manager.MainApplication
import ntb.mafc.mobile.model.DeferModel
import ntb.mafc.mobile.model.FileModel
import ntb.mafc.mobile.model.UserModel
import ntb.mafc.mobile.view.DeferView
import ntb.mafc.mobile.view.FileView
import ntb.mafc.mobile.view.UploadInterface

class DocumentActivity : AppCompatActivity(), FileView, LocationListener, UploadInterface, DeferView {

    /**
     * Folder whose child folders hold the images for each document group. It comes from the
     * intent, and several methods force-unwrap it, so the extra must be present.
     */
    private var nameFolderTwo: String? = null
    /**
     * Request code that onRequestPermissionsResult matches against the location permission
     * request.
     */
    private val requestLocationPermission: Int = 111
    private var fileManager: FileManager? = null
    private var dialogFragment: DialogFragment? = null
    /**
     * Set in numberUploadPerday to the server's count plus one and used as the suffix of the
     * level-one folder name, so a count of 2 gives a folder ending in "_3".
     */
    var numberFileUpload: Int? = 0
    private var idCustomer: String? = null
    /**
     * Path of the zip to upload. It is the level-one folder's absolute path plus ".zip", is set in
     * uploadNewAndHardQDEDocument and is read by removeZipFileAndFolderLevelTwo.
     */
    private var folderzip: String? = null
    private var customerName: String? = null
    /**
     * Folder picked from the list through setSelectedFolder; onContextItemSelected deletes it.
     */
    var folderSelected: File? = null
    private var fileModel: FileModel? = null
    private var user: User? = null
    private var fragmentListDocument: FragmentListDocument? = null
    var isDefer: Boolean = false
    private var userModel: UserModel? = null
    private var localeManager: LocaleManager? = null
    private var configManager: ConfigManager? = null
    /**
     * Document list received in showListDocument. Its is_required entries decide which folders are
     * created, which PDFs must exist and which folders may not be deleted. It stays null on the
     * defer path because no list is requested there.
     */
    private var listFileDowndload: List<FileEntity>? = null
    /**
     * Guards against starting a second upload. uploadNewApp and uploadDefer set it to true, and
     * only closeDialog clears it.
     */
    private var isUpload: Boolean = false
    /**
     * Name of the working folder built for the current upload; onStop deletes the folder with this
     * name.
     */
    private var nameFolderLevelOne: String? = null
    /**
     * Set on the worker thread after the hard or soft path runs; uploadSuccess reads it to decide
     * whether to delete the zip and the whole nameFolderTwo folder.
     */
    private var isQDEHard: Boolean = false
    private var locationManager: LocationManager? = null
    /**
     * Latest fix from checkLocation or onLocationChanged; uploadNewApp and uploadDefer refuse to
     * start while it is null.
     */
    private var location: Location? = null
    private var defer: Defer? = null
    private var deferModel: DeferModel? = null
    /**
     * Worker thread that builds and uploads the zip; onStop and validateReason interrupt it.
     */
    private var thread: Thread? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_document_user)
        fileManager = FileManager(this)
        fileModel = FileModel()
        userModel = UserModel()
        configManager = ConfigManager()
        localeManager = MainApplication.getLocale()
        deferModel = DeferModel()
        nameFolderTwo = intent.getStringExtra("nameFolderTwo")
        idCustomer = intent.getStringExtra("idcustomer")
        defer = intent.getParcelableExtra("defer")
        customerName = intent.getStringExtra("customername")
        isDefer = intent.getBooleanExtra("isdefer", false)
        val title = intent.getStringExtra("title")
        locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager?

        findViewById<TextView>(R.id.txtNameFile).text = title
        // On the defer path no document list is requested, so the progress bar is hidden at once.
        // Otherwise the reason field is hidden and the list is fetched, and its answer arrives in
        // showListDocument.
        if (isDefer) {
            progressBar.visibility = View.GONE
        } else {
            edReason?.visibility = View.GONE
            fileModel?.getListFileFromServer(user?.product, this)
        }
        btnBack.setOnClickListener {
            back()
        }
        btnChoiceImportantFolder.setOnClickListener {
            choiceImportantFolder()
        }
        btnUploadZip.setOnClickListener {
            uploadZip()
        }


    }

    // Counts images whose EXIF data does not carry the app's own exposure time and model markers
    private fun checkFileNotFromApp(nameFile: String): Int {
        // Walks every child folder of nameFile and checks the EXIF tags of each image in it.
        val listFileInFolder = fileManager?.getChildFileInFolder(nameFile)!!
        var countNoDelete: Int = 0
        for (folderChild in listFileInFolder) {
            var listFile = folderChild.listFiles()
            if (listFile.isNotEmpty()) {
                for (file in listFile) {
                    val ei = ExifInterface(file.toString());
                    var exposttime = ei.getAttribute(ExifInterface.TAG_EXPOSURE_TIME);
                    // Example: a group folder with three images where only one carries both the
                    // exposure time and model markers returns 2.
                    if (exposttime == getString(R.string.exposttime)) {
                        val model = ei.getAttribute(ExifInterface.TAG_MODEL);
                        if (model != getString(R.string.key))
                            countNoDelete++
                    } else {
                        countNoDelete++
                    }
                }


            }
        }
        return countNoDelete
    }

    /**
     * Bound to btnBack; it only finishes the activity.
     */
    public fun back() {
        this.finish()
    }


    public fun choiceImportantFolder() {

        // Opens FragmentListDocument in containerFileUser with the product, the folder name and
        // isDefer passed as "isQDE". The transaction goes on the back stack, so back returns to
        // this screen.
        fragmentListDocument = FragmentListDocument();
        var bundle = Bundle();
        bundle.apply {
            putString("group_name", user?.product)
            putString("foldername", nameFolderTwo)
            putBoolean("isQDE", isDefer);
        }
        fragmentListDocument?.arguments = bundle;
        supportFragmentManager.beginTransaction().addToBackStack("documentactivity").replace(R.id.containerFileUser, fragmentListDocument!!).commit()

    }

    private fun loadFileAdapter(nameFile: String) {
        // Rebuilds the RecyclerView from the child folders of nameFile. It is called on resume,
        // after the server list arrives, after a delete and through resetAdapterFile.
        var listFileInFolder = fileManager?.getChildFileInFolder(nameFile)
        recylerDocUser.layoutManager = LinearLayoutManager(this);
        recylerDocUser.adapter = AdapterDetailFileCustomer(this, listFileInFolder, nameFolderTwo)

    }

    public fun setSelectedFolder(folder: File?) {
        this.folderSelected = folder;
    }

    private fun removeZipFileAndFolderLevelTwo() {

        // Only the zip at folderzip is removed here; uploadSuccess deletes the nameFolderTwo
        // folder separately. folderzip must already have been set by uploadNewAndHardQDEDocument.
        val zip = File(folderzip);
        if (zip.exists()) zip.delete()

    }

    public fun resetAdapterFile() {
        loadFileAdapter(nameFolderTwo!!)
    }

    /**
     * DeferView callback that continues into uploadDefer, the same as idf1CanDefer.
     */
    override fun checkDeferCMNDSGBSuccess() {
        uploadDefer()
    }

    override fun checkDeferFail(message: String?) {
        closeDialog()
        Toast.makeText(applicationContext, message, Toast.LENGTH_SHORT).show()
    }

    override fun idf1CanDefer() {
        uploadDefer()
    }

    /**
     * Builds one multipart part per form field around the zip. Text values go through toString(),
     * so a null customerName or location becomes the text "null". Callers only get here after
     * location was non-null.
     */
    private fun uploadFileZip(fileToUpload: String) {
        val fileZip = File(fileToUpload)
        val sharedPreferences = this.getSharedPreferences("userinfo", Context.MODE_PRIVATE)
        val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), fileZip)
        val body = MultipartBody.Part.createFormData("upFile", fileZip.name, requestFile)
        // Username and channel come from the "userinfo" preferences and default to an empty
        // string.
        val userid = RequestBody.create(MediaType.parse("multipart/form-data"), sharedPreferences.getString("username", ""))
        val channel = RequestBody.create(MediaType.parse("multipart/form-data"), sharedPreferences.getString("channel", ""))
        val idcustomer = RequestBody.create(MediaType.parse("multipart/form-data"), idCustomer!!)
        val customername = RequestBody.create(MediaType.parse("multipart/form-data"), customerName.toString())
        val latitude = RequestBody.create(MediaType.parse("multipart/form-data"), location?.latitude.toString())
        val longtitude = RequestBody.create(MediaType.parse("multipart/form-data"), location?.longitude.toString())
        val groupdoc: RequestBody?
        if (isDefer) {
            groupdoc = RequestBody.create(MediaType.parse("multipart/form-data"), "HOSOBOSUNG")
            val reason = RequestBody.create(MediaType.parse("multipart/form-data"), edReason.text.toString())
            val iddef = RequestBody.create(MediaType.parse("multipart/form-data"), defer?.idf1.toString())
            val id: RequestBody
            // The id part is empty unless idf1 is "-1". For example, idf1 "-1" with management_id
            // 57 sends iddef "-1" and id "57".
            if (defer?.idf1 != "-1")
                id = RequestBody.create(MediaType.parse("multipart/form-data"), "")
            else
                id = RequestBody.create(MediaType.parse("multipart/form-data"), defer?.management_id.toString())

            fileModel?.uploadHardQDE(this, body, userid, channel, idcustomer, customername, latitude, longtitude, groupdoc, reason, iddef, id)

        } else {
            groupdoc = RequestBody.create(MediaType.parse("multipart/form-data"), "HOSOMOI")
            fileModel?.uploadFileZip(this, body, userid, channel, idcustomer, customername, latitude, longtitude, groupdoc)
        }
    }


    /**
     * A duplicate reported by the server stops the flow and shows the reason in an OK-only dialog.
     */
    override fun errorDupCMNDSGB(reason: String?) {
        closeDialog()
        showDialog(reason)
    }

    override fun numberUploadPerday(number: Int?) {
        // The next upload number is the server count plus one; a null count stays null and the
        // folder name then ends in "_null".
        numberFileUpload = number?.plus(1)
        if (isDefer) {
            // Defer with a real idf1 is checked by idf1, defer with idf1 "-1" is checked by
            // idCustomer, and a new application is checked for duplicates by idCustomer.
            if (defer?.idf1 != "-1")
                deferModel?.checkDeferExpried(this, defer?.idf1)
            else
                deferModel?.checkDeferByCMNDSGB(this, idCustomer)
        } else {
            deferModel?.checkDupCMNDSGB(this, idCustomer)
        }

    }

    override fun passCMNDSGB() {
        uploadNewApp()
    }

    /**
     * uploadNewAndHardQDEDocument calls this from the worker thread, so the progress bar and toast
     * are posted to the UI thread.
     */
    override fun uploadFaile(error: String?) {
        closeDialog()
        runOnUiThread {
            progressBar?.visibility = View.GONE
            Toast.makeText(applicationContext, error, Toast.LENGTH_SHORT).show()
        }

    }

    private fun showDialog(message: String?) {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(message).setTitle(localeManager?.notification)
        val ok = localeManager?.ok
        // The single OK button only dismisses the dialog.
        builder.setPositiveButton(ok) { di, i -> }
        builder.create().show()
    }

    private fun showDialogOkCancel(message: String?) {
        var dialog: AlertDialog? = null
        val builder = AlertDialog.Builder(this)
        builder.setMessage(message).setTitle(localeManager?.notification)
        val ok = localeManager?.ok
        // The click lambda reads dialog, which is assigned after create(), so at click time it
        // refers to the shown dialog. OK finishes the activity.
        builder.setPositiveButton(ok) { di, i ->
            dialog?.dismiss()
            this.finish()
        }

        dialog = builder.create()
        dialog?.show()
    }

    /**
     * Shows the toast directly, so unlike uploadFaile it expects to be called on the main thread.
     */
    override fun uploadFail(error: String?) {
        closeDialog()
        Toast.makeText(applicationContext, error, Toast.LENGTH_SHORT).show()
    }

    /**
     * Returns true when the folder list is null or every child folder holds at least one entry,
     * and stops at the first empty one. For example, A with 2 files and B with 0 gives false, and
     * no child folders at all gives true.
     */
    internal fun checkHasRequiredFile(): Boolean {
        var listFileInFloder = fileManager?.getChildFileInFolder(nameFolderTwo!!)
        var isHasFile: Boolean = true;
        if (listFileInFloder == null) {
            return isHasFile
        }
        for (groupDoc in listFileInFloder) {
            if (groupDoc.listFiles().isEmpty()) {
                isHasFile = false
                break;
            }
        }
        return isHasFile;
    }

    /**
     * True when nameFolderTwo has any child folder, even an empty one. uploadDefer uses this to
     * choose the file upload over the soft upload.
     */
    internal fun checkHasFile(): Boolean {
        var listFileInFolder = fileManager?.getChildFileInFolder(nameFolderTwo!!)
        var isHasFile: Boolean = false;
        val sizeListFile = listFileInFolder?.size ?: 0
        if (sizeListFile > 0) {
            isHasFile = true
        }
        return isHasFile;
    }

    /**
     * Counts files in the customer folder named short_document_name + ".pdf" for each required
     * document and passes when the count reaches the number of required documents. For example,
     * required A and B with A.pdf, B.pdf and C.pdf gives 2 ≥ 2, so true.
     */
    private fun checkHasImportantFilePDF(fileFolderCustomerInLevelOne: File?): Boolean {
        var fileList = fileFolderCustomerInLevelOne?.listFiles() ?: return false
        var isHasImportantFile: Boolean = false;
        var importantDocuments = listFileDowndload?.filter { f -> f.is_required == true }
        var sizeRequiredListFileDowndload = importantDocuments?.size ?: 0;
        var countImportantPdf: Int = 0

        for (file in fileList) {
            // With no list, continue skips every file, the count and required size are both 0, and
            // the check passes. A folder that cannot be listed returns false above.
            for (imFile in (importantDocuments ?: continue)) if (file.name == (imFile.short_document_name + ".pdf")) {
                countImportantPdf++
            }
        }
        if (countImportantPdf >= sizeRequiredListFileDowndload) isHasImportantFile = true
        return isHasImportantFile;
    }

    private fun uploadNewApp() {
        // The isUpload guard drops repeated taps until closeDialog clears it. Each early exit
        // below calls closeDialog so a retry is possible.
        if (!isUpload) {
            isUpload = true
            if (location != null) {
                // Every document folder must contain at least one image before any PDF work
                // starts.
                if (!checkHasRequiredFile()) {
                    closeDialog()
                    var error = localeManager?.erroremptydocument
                    Toast.makeText(applicationContext, error, Toast.LENGTH_SHORT).show()
                    return
                }
                // PDF conversion, zipping and upload run off the main thread; isQDEHard is cleared
                // after uploadNewAndHardQDEDocument returns.
                thread = Thread(Runnable {
                    uploadNewAndHardQDEDocument(false)
                    isQDEHard = false
                })
                thread?.start()
            } else {
                closeDialog()
                var error = localeManager?.errorlocation
                Toast.makeText(applicationContext, error, Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun uploadDefer() {
        if (!isUpload) {
            isUpload = true
            if (location != null) {
                thread = Thread(Runnable {
                    // Runs on the worker. A blank reason stops everything. With no document
                    // folders, only the soft upload is sent with no files. With folders that are
                    // all filled, the zip is built. With any empty folder, an error is shown.
                    if (validateReason()) {
                        if (checkHasFile()) {
                            if (checkHasRequiredFile()) {
                                uploadNewAndHardQDEDocument(true)
                                isQDEHard = true
                            } else {
                                runOnUiThread {
                                    closeDialog()
                                    var error = localeManager?.erroremptydocument
                                    Toast.makeText(applicationContext, error, Toast.LENGTH_SHORT).show()
                                }
                            }
                        } else {
                            // A null management_id is sent as an empty string; latitude and
                            // longitude are sent as text.
                            fileModel?.uploadSoftQDE(this, user?.fullname, user?.channel, idCustomer, defer?.customer_name, location?.latitude.toString(), location?.longitude.toString(), edReason.text.toString(), defer?.idf1, "${defer?.management_id ?: ""}");
                            isQDEHard = false
                        }
                    } else {
                        closeDialog()
                    }
                })

                thread?.start()

            } else {
                closeDialog()
                var error = localeManager?.errorlocation
                Toast.makeText(applicationContext, error, Toast.LENGTH_SHORT).show()
            }
        }


    }

    public fun uploadZip() {
        // A new non-cancelable progress fragment is created on each call and shown only after the
        // user confirms.
        dialogFragment = DialogFragment();
        dialogFragment?.isCancelable = false
        val builder = AlertDialog.Builder(this)
        builder.setMessage(localeManager?.areyousureupload).setTitle(MainApplication.getLocale().notification)
        val ok = localeManager?.ok
        builder.setPositiveButton(ok) { di, i ->
            if (dialogFragment!!.isAdded) {
                closeDialog()
            } else {
                dialogFragment?.show(supportFragmentManager, "dialog")
            }
            if (configManager!!.isFreeSpaceInternalStorage()) {
                if (configManager!!.isConnectedInternet()) {
                    // The server's count for the day comes back in numberUploadPerday, which
                    // continues the chain.
                    fileModel?.getCountUploadPerday(this, isDefer);
                } else {
                    closeDialog()
                    var error = localeManager?.checkinternet
                    Toast.makeText(applicationContext, error, Toast.LENGTH_SHORT).show()
                }


            } else {
                closeDialog()
                var error = localeManager?.errorStorage
                Toast.makeText(applicationContext, error, Toast.LENGTH_SHORT).show()
            }

        }
        val cancel = localeManager?.cancel
        // Cancel does nothing, so no upload state is touched.
        builder.setNegativeButton(cancel) { di, i -> }
        builder.create().show()
    }

    override fun uploadSuccess() {
        closeDialog()
        var uploadsuccess = localeManager?.uploadsuccess
        Toast.makeText(applicationContext, uploadsuccess, Toast.LENGTH_SHORT).show()
        // Cleanup depends on the mode. Defer uploads ask fileModel to remove uploaded files, the
        // hard path deletes the zip and the whole nameFolderTwo folder, and new uploads record the
        // folder in JSON and delete the zip. The activity then finishes.
        if (isDefer) {
            fileModel?.removeFileUploadedWhenDeferSuccess(nameFolderTwo ?: "")
        }
        if (isQDEHard) {
            removeZipFileAndFolderLevelTwo()
            // createFolder is used here to get the File for nameFolderTwo, which is then removed
            // with all its content.
            val fileFolderCustomerInLevelTwo = fileManager?.createFolder(nameFolderTwo)!!
            if (fileFolderCustomerInLevelTwo.exists()) fileFolderCustomerInLevelTwo.deleteRecursively()
        }
        if (!isDefer) {
            fileModel?.saveFileUploadToJSON(fileManager?.createFolder(nameFolderTwo.toString())!!);
            removeZipFileAndFolderLevelTwo()
        }
        this.finish()

    }

    /**
     * Suppressed because the shown code calls checkLocation only from checkPermission's granted
     * branch and from a granted permission result.
     */
    @SuppressLint("MissingPermission")
    private fun checkLocation() {
        val gpsEnable: Boolean = locationManager?.isProviderEnabled(LocationManager.GPS_PROVIDER) == true
        val netEnable: Boolean = locationManager?.isProviderEnabled(LocationManager.NETWORK_PROVIDER) == true
        if (gpsEnable) {
            // GPS is preferred. Updates are registered with zero minimum time and distance, and
            // the last known GPS fix seeds location until onLocationChanged replaces it.
            locationManager?.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0.0f, this)
            if (locationManager != null) {
                location = locationManager?.getLastKnownLocation(LocationManager.GPS_PROVIDER)
            }
        }

        if (netEnable) {
            // The network provider is used only when GPS gave no fix. With both providers off,
            // location keeps its previous value and uploads refuse to start.
            if (location == null) {
                locationManager?.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0.0f, this)
                if (locationManager != null) {
                    location = locationManager?.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
                }
            }
        }

    }

    private fun checkPermission() {
        // Runs on every onResume and asks for fine location when it is missing; the answer comes
        // to onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this,
                        android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION), requestLocationPermission)
        } else {
            checkLocation()
        }


    }

    @SuppressLint("MissingPermission")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            requestLocationPermission -> {
                // A denied or cancelled request (empty results) closes the screen, since uploads
                // need a location.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkLocation()
                } else {
                    this.finish()
                }
            }
        }
    }

    /**
     * Stops location updates, interrupts the worker and deletes the level-one working folder, so
     * leaving the screen during an upload discards the PDFs built so far. Errors are ignored.
     */
    override fun onStop() {
        locationManager?.removeUpdates(this)
        val fileFolderCustomerInLevelOne = fileManager?.createFolder(nameFolderLevelOne)
        try {
            thread?.interrupt()
            if (fileFolderCustomerInLevelOne != null && fileFolderCustomerInLevelOne.exists()) fileFolderCustomerInLevelOne.deleteRecursively()
        } catch (ex: Exception) {

        }
        super.onStop()
    }

    /**
     * Called on the worker thread, so the feedback is posted to the UI thread. For example, "   "
     * trims to "" and returns false.
     */
    private fun validateReason(): Boolean {
        var reason = edReason.text.toString()
        val text = reason.trim();
        if (text != "") {
            return true
        }
        runOnUiThread {
            Toast.makeText(applicationContext, localeManager?.emptyreason, Toast.LENGTH_SHORT).show()
            thread?.interrupt()
            closeDialog()

        }

        return false

    }


    /**
     * Keeps the newest fix for the latitude and longitude fields.
     */
    override fun onLocationChanged(location: Location?) {
        this.location = location
    }

    /**
     * Provider changes are ignored; location keeps its last value.
     */
    override fun onProviderDisabled(provider: String?) {

    }

    override fun onProviderEnabled(provider: String?) {
    }

    @Suppress("OverridingDeprecatedMember")
    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
    }

    override fun onStart() {
        super.onStart()
        // The user is reloaded on each start; its fullname, channel and product feed folder names,
        // uploads and the fragment arguments.
        user = userModel?.getInfoUser()
    }

    override fun onResume() {
        super.onResume()
        // Rechecking on resume picks up a permission granted elsewhere, and reloading the list
        // shows images added in other screens.
        checkPermission()
        loadFileAdapter(nameFolderTwo!!)

    }

    private fun closeDialog() {
        try {
            // Clearing isUpload here is what allows the next upload to start.
            // dismissAllowingStateLoss avoids the exception a normal dismiss throws after the
            // state has been saved.
            isUpload = false
            if (dialogFragment != null) {
                dialogFragment?.dismissAllowingStateLoss()
                dialogFragment = null;
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Runs on the worker thread. It creates a level-one folder named optional "DEFER_" + fullname
     * + yyyyMMdd + "_" + numberFileUpload, for example "<fullname>_<yyyyMMdd>_3". Inside it a
     * customerName_idCustomer_channel folder gets one PDF per document folder, and then the
     * level-one folder is zipped and uploaded.
     */
    internal fun uploadNewAndHardQDEDocument(isQDE: Boolean) {

        var currentTime = Calendar.getInstance().time
        var dateFormat = SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
        val dateString = dateFormat.format(currentTime)
        if (isDefer) {
            nameFolderLevelOne = "DEFER_${user?.fullname}_${dateString}_$numberFileUpload"

        } else {
            nameFolderLevelOne = "${user?.fullname}_${dateString}_$numberFileUpload"
        }
        var folderCustomerInLevelOne = fileManager?.createFolder(nameFolderLevelOne)

        // The absolute path is taken before the variable is moved to the customer subfolder, so
        // the zip covers the whole level-one folder with the subfolder inside it.
        var absolutePathFolderCustomerInLevelOne = folderCustomerInLevelOne?.absoluteFile
        try {
            // If creating the subfolder throws, the variable still points at the level-one folder
            // and the PDFs go there directly.
            folderCustomerInLevelOne = fileManager?.createFolder(nameFolderLevelOne + "/" + customerName + "_" + idCustomer + "_" + userModel?.getInfoUser()?.channel)
        } catch (ex: Exception) {

        }
        // The zip sits next to the level-one folder, so ".../X" gives ".../X.zip".
        folderzip = absolutePathFolderCustomerInLevelOne.toString() + ".zip"
        var listFolderHasFile = fileManager?.getChildFileInFolder(nameFolderTwo ?: "");
        if (listFolderHasFile != null) {
            var isInsertPDFSuccess: Boolean = true
            var nameFileCreatePDFFail: String = ""
            for (folder in listFolderHasFile) {
                dialogFragment?.changeText("${localeManager?.convertpdf} : ${folder.name}")
                // Each document folder becomes "<folder name>.pdf". A null fileManager counts as
                // failure, and the first failure stops the loop with that folder's name recorded.
                isInsertPDFSuccess = fileManager?.createMultiFilePdfiText(folder.listFiles(), "${folderCustomerInLevelOne?.absolutePath}", folder.name + ".pdf") ?: false
                if (!isInsertPDFSuccess) {
                    nameFileCreatePDFFail = folder.name;
                    break;
                }
            }
            if (!isInsertPDFSuccess) {
                closeDialog()
                // Cleanup deletes the customer subfolder when the level-one folder exists under
                // filesDir; onStop later removes the level-one folder itself.
                if (File(this.filesDir.toString() + "/" + nameFolderLevelOne).exists()) {
                    folderCustomerInLevelOne?.deleteRecursively()
                }
                try {
                    this@DocumentActivity.runOnUiThread {
                        Toast.makeText(applicationContext, "${MainApplication.getLocale().errorcreatepdf}: " + nameFileCreatePDFFail + " . ${MainApplication.getLocale().pleasecheckandtryagain}", Toast.LENGTH_SHORT).show()
                    }
                } catch (e: Exception) {

                }
                return;
            } else {
                // Only new applications must have a PDF for every required document; the defer
                // hard path zips without that check.
                if (!isQDE) {
                    dialogFragment?.changeText(localeManager?.checkingdocumentimportantpdf)
                    val isHasFileImportant = checkHasImportantFilePDF(folderCustomerInLevelOne)
                    if (isHasFileImportant) {
                        dialogFragment?.changeText(localeManager?.zipfile)
                        try {
                            // Any exception from zipping or from building the upload, for example
                            // a null idCustomer, is reported as the zip error and the subfolder is
                            // deleted.
                            fileManager?.zipFolder(absolutePathFolderCustomerInLevelOne!!.absolutePath, folderzip!!);
                            dialogFragment?.changeText(localeManager?.uploading)
                            uploadFileZip(folderzip!!);
                        } catch (ex: Exception) {
                            var error = localeManager?.errorzip
                            uploadFaile(error)
                            try {
                                if (File(this.filesDir.toString() + "/" + nameFolderLevelOne).exists()) {
                                    folderCustomerInLevelOne?.deleteRecursively()
                                }
                            } catch (e: Exception) {

                            }
                            return;
                        }
                    } else {
                        try {
                            if (File(this.filesDir.toString() + "/" + nameFolderLevelOne).exists()) {
                                folderCustomerInLevelOne?.deleteRecursively()
                            }
                        } catch (e: Exception) {

                        }
                        var error = localeManager?.errorconvertimportantpdf
                        uploadFaile(error)
                        return;
                    }
                } else {
                    dialogFragment?.changeText(localeManager?.zipfile)
                    try {

                        fileManager?.zipFolder(absolutePathFolderCustomerInLevelOne!!.absolutePath, folderzip!!);
                        dialogFragment?.changeText(localeManager?.uploading)
                        uploadFileZip(folderzip!!);
                    } catch (ex: Exception) {
                        var error = localeManager?.errorzip
                        uploadFaile(error)
                        try {
                            if (File(this.filesDir.toString() + "/" + nameFolderLevelOne).exists()) {
                                folderCustomerInLevelOne?.deleteRecursively()
                            }
                        } catch (e: Exception) {

                        }
                        return;
                    }
                }

            }

        } else {
            // Reached when the document folder cannot be listed; a fixed, non-localized message is
            // shown.
            runOnUiThread {
                closeDialog()
                Toast.makeText(applicationContext, "Không tìm thấy chứng từ để convert", Toast.LENGTH_SHORT).show();
            }
            return;
        }

    }

    override fun showDataDefer(requestCode: Int?, defer: Defer?) {

    }


    /**
     * Creates a folder for each required document under nameFolderTwo so those groups show in the
     * list even when empty. checkHasRequiredFile then fails until each one has an image.
     */
    override fun showListDocument(listFile: List<FileEntity>?) {
        progressBar?.visibility = View.GONE
        listFileDowndload = listFile
        listFile?.filter { f -> f.is_required == true }?.forEach {
            fileManager?.createFolder("$nameFolderTwo/${it.short_document_name}")
        }
        loadFileAdapter(nameFolderTwo!!)

    }

    override fun onContextItemSelected(item: MenuItem?): Boolean {
        // Every menu item deletes folderSelected. A folder whose name matches a required
        // short_document_name is refused with a toast, and with no list loaded any folder may be
        // deleted. The list is reloaded after, and the event is always reported as handled.
        if (folderSelected != null) {
            if (folderSelected?.exists()!!) {
                if (listFileDowndload != null && listFileDowndload!!.size > 0) {
                    var importantDocuments = listFileDowndload!!.filter { f -> f.is_required == true && f.short_document_name == folderSelected?.name }
                    var countImportantFolder = importantDocuments.size
                    if (countImportantFolder > 0) {
                        Toast.makeText(applicationContext, MainApplication.getLocale().errordeletefilerequired, Toast.LENGTH_SHORT).show()
                    } else {
                        folderSelected?.deleteRecursively()
                    }
                } else {
                    folderSelected?.deleteRecursively()
                }
                loadFileAdapter(nameFolderTwo!!)
            }
        }
        return true;
    }
}
