/*
 * Drives a screen with two modes, switched by a radio group: creating a document folder for a new
 * customer, or finding an existing defer record and editing it. Searches start from the keyboard's
 * search action on the ID or IDF1 field and pass this fragment to DeferModel as its DeferView, so
 * results come back through the override callbacks below. Those callbacks fill the fields, close
 * the blocking dialog and set isNext, which the edit button needs before it proceeds. Both modes
 * end by creating a folder and starting DocumentActivity with the customer name, ID and folder
 * path as extras.
 */
package ntb.mafc.mobile.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import ntb.mafc.mobile.R
import ntb.mafc.mobile.activity.DocumentActivity
import ntb.mafc.mobile.entity.Defer
import ntb.mafc.mobile.manager.ConfigManager
import ntb.mafc.mobile.manager.FileManager
import ntb.mafc.mobile.manager.LocaleManager
import ntb.mafc.mobile.manager.MainApplication
import ntb.mafc.mobile.model.DeferModel
import ntb.mafc.mobile.model.FileModel
import ntb.mafc.mobile.model.UserModel
import ntb.mafc.mobile.view.DeferView

class FragmentCreateFile: Fragment(), RadioGroup.OnCheckedChangeListener, View.OnClickListener, DeferView {

    /**
     * Request codes passed to the two search calls and matched again in showDataDefer to choose
     * the next step for each search.
     */
    private val requestDeferCMND = 111
    private val requestDeferIDF1 = 112

    private lateinit var edCustomerNameNew: EditText
    private lateinit var edCustomerIDNew: EditText
    private lateinit var edCustomerNameQDE: EditText
    private lateinit var edCustomerIDQDE: EditText
    private lateinit var edIDF1QDE: EditText

    private var nameFolderTwo: String? = null
    private var defer: Defer? = null
    /**
     * Set true only after a search succeeds (IDF1 result, or the CMND follow-up check); reset on
     * failure or when the fields no longer match the loaded defer.
     */
    private var isNext: Boolean = false
    private var fileManager: FileManager? = null
    private var configManager: ConfigManager? = null
    private var userModel: UserModel? = null
    private var fileModel: FileModel? = null
    private var deferModel: DeferModel? = null
    private var locale: LocaleManager? = null
    private var dialogFragment: DialogFragment? = null

    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {

        when (checkedId) {

            // Only one container is visible at a time, so only one set of inputs is in use.
            R.id.rdNew -> {
                //create file
                requireView().findViewById<LinearLayout>(R.id.containernewfile)?.visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.containerqda)?.visibility = View.GONE
            }

            R.id.rdQDE -> {
                //editfile
                requireView().findViewById<LinearLayout>(R.id.containerqda)?.visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.containernewfile)?.visibility = View.GONE
            }
        }
    }

    override fun onClick(v: View?) {

        when (v?.id) {

            R.id.btnCreateFile -> {
                //create file
                edCustomerNameNew.setText(edCustomerNameNew.text.toString().toUpperCase())
                if (configManager!!.isConnectedInternet()) {
                    //if internet is available
                    if (validateIDCustomer(edCustomerIDNew.text.toString())
                            && (validateNameCustomer(edCustomerNameNew.text.toString()))) {
                        openDialog()
                        // if create folder exits
                        val nameFolder = edCustomerNameNew.text.toString() + "_" + edCustomerIDNew.text.toString() + "_" + userModel?.infoUser?.channel
                        // An existing folder skips the duplicate-ID check and opens it at once.
                        // Otherwise the check runs and passCMNDSGB opens the document, while
                        // errorDupCMNDSGB shows the reason.
                        if (fileManager?.checkNewFolderExits(nameFolder) == true) {

                            closeDialog()
                            createNewDoc()
                        } else {

                            deferModel?.checkDupCMNDSGB(this, edCustomerIDNew.text.toString().trim())
                        }

                    } else {
                        // When there is no dialog, closeDialog does nothing because dialogFragment
                        // is null.
                        Toast.makeText(MainApplication.applicationContext(), MainApplication.getLocale().errorempty, Toast.LENGTH_SHORT).show()
                        closeDialog()
                    }
                } else {
                    //if internet is not available
                    if (validateIDCustomer(edCustomerIDNew.text.toString())
                            && (validateNameCustomer(edCustomerNameNew.text.toString()))) {
                        // Offline, the server duplicate check is skipped, so a folder is created
                        // after local validation alone.
                        createNewDoc()
                    } else {
                        Toast.makeText(MainApplication.applicationContext(), MainApplication.getLocale().errorempty, Toast.LENGTH_SHORT).show()
                        closeDialog()
                    }
                }
            }

            // The name field is filled only by showDataDefer, so a non-empty name together with
            // isNext means a search has finished for the shown data.
            R.id.btnEditFile -> {
                //editfile & find Defer
                if (edCustomerNameQDE.text.length > 0) {
                    //check input null
                    if (isNext) {
                        //check is next for asynctask already refresh data
                        if (edCustomerIDQDE.text.toString() == defer?.customer_id
                                || edIDF1QDE.text.toString() == defer?.idf1) {
                            //check CMND and IDF1 match UI and Data
                            if (defer?.idf1 != null && defer?.idf1 != "") {
                                openDialog()
                                deferModel?.checkDeferExpried(this, defer?.idf1)
                            } else {
                                editDeferDoc()
                            }

                        } else {
                            // On a mismatch the name is cleared and isNext is reset, so a new
                            // search is needed before editing.
                            isNext = false
                            edCustomerNameQDE.setText("")
                            Toast.makeText(MainApplication.applicationContext(), locale?.errorinputsearchqde, Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        Toast.makeText(MainApplication.applicationContext(), locale?.errorinputsearchqde, Toast.LENGTH_SHORT).show()
                    }
                } else {
                    Toast.makeText(MainApplication.applicationContext(), locale?.errorinputsearchqde, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.layout_fragment_create_file,container, false)
        edCustomerNameQDE = view.findViewById(R.id.edCustomerNameQDE)
        edIDF1QDE = view.findViewById(R.id.edIDF1QDE)
        edCustomerIDQDE = view.findViewById(R.id.edCustomerIDQDE)
        edCustomerNameNew = view.findViewById(R.id.edCustomerNameNew)
        edCustomerIDNew = view.findViewById(R.id.edCustomerIDNew)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The managers are built before the listeners are attached, because the click and editor
        // handlers use configManager with !!.
        fileManager = FileManager(context!!)
        userModel = UserModel()
        fileModel = FileModel()
        configManager = ConfigManager()
        locale = LocaleManager()
        deferModel = DeferModel()

        requireView().findViewById<RadioGroup>(R.id.rdgNewQDE)?.setOnCheckedChangeListener(this)
        requireView().findViewById<Button>(R.id.btnCreateFile)?.setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btnEditFile)?.setOnClickListener(this)

        // A search on the ID clears the name and IDF1 first, so data from an earlier search can't
        // pass the edit check. Returning true consumes every editor action on this field.
        edCustomerIDQDE.setOnEditorActionListener(object : TextView.OnEditorActionListener{

            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    edCustomerNameQDE.setText("")
                    edIDF1QDE.setText("")
                    hideSoftKeyboard()

                    if (configManager!!.isConnectedInternet()) {
                        openDialog()
                        deferModel?.getDeferByCMND(this@FragmentCreateFile, requestDeferCMND, edCustomerIDQDE.text.toString())
                    } else {
                        Toast.makeText(MainApplication.applicationContext(), locale?.checkinternet, Toast.LENGTH_SHORT).show()
                    }
                }
                return true
            }
        })

        // Unlike the ID search, the other fields are not cleared here. Both branches return false,
        // so the editor's default handling still runs.
        edIDF1QDE.setOnEditorActionListener(object : TextView.OnEditorActionListener{

            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideSoftKeyboard()

                    if (configManager!!.isConnectedInternet()) {
                        openDialog()
                        deferModel?.getDeferByIDF1(this@FragmentCreateFile, requestDeferIDF1, edIDF1QDE.text.toString())
                    } else {
                        closeDialog()
                        Toast.makeText(MainApplication.applicationContext(), locale?.checkinternet, Toast.LENGTH_SHORT).show()
                    }
                    return false
                }
                return false
            }
        })
    }

    /**
     * The progress dialog is dismissed before stopping, so it doesn't remain when the fragment
     * comes back.
     */
    override fun onStop() {
        closeDialog()
        super.onStop()
    }

    /**
     * The labels are refreshed on each resume, so a language change made elsewhere shows on
     * return.
     */
    override fun onResume() {
        super.onResume()
        setLanguage()
    }

    /**
     * The duplicate check passed, so the dialog opened in onClick is closed and the new document
     * opens.
     */
    override fun passCMNDSGB() {
        closeDialog()
        createNewDoc()
    }

    override fun errorDupCMNDSGB(reason: String?) {
        closeDialog()
        showDialog(reason)
    }

    /**
     * The CMND follow-up check passed, which closes the dialog left open by showDataDefer and
     * enables the edit button.
     */
    override fun checkDeferCMNDSGBSuccess() {
        closeDialog()
        isNext = true
    }

     override fun idf1CanDefer() {
        //after checking idf CAN defer, run editDeferDoc()
        closeDialog()
        editDeferDoc()
    }

    /**
     * The fields are filled from the result first. A CMND search still needs checkDeferByCMNDSGB,
     * so the dialog stays open until checkDeferCMNDSGBSuccess or checkDeferFail. An IDF1 search
     * enables editing straight away.
     */
    override fun showDataDefer(requestCode: Int?, defer: Defer?) {
        this.defer = defer
        edIDF1QDE.setText(defer?.idf1)
        edCustomerIDQDE.setText(defer?.customer_id)
        edCustomerNameQDE.setText(defer?.customer_name)

        when (requestCode) {

            //defer be turned ON -> get next data
            requestDeferCMND -> {
                //check defer by CMND successful
                deferModel?.checkDeferByCMNDSGB(this, edCustomerIDQDE.text.toString())
            }

            requestDeferIDF1 -> {
                //check defer be turned ON
                closeDialog()
                isNext = true
            }
        }
    }

    /**
     * All fields and isNext are reset, so the edit button rejects the stale search.
     */
    override fun checkDeferFail(message: String?) {
        isNext = false
        edIDF1QDE.setText("")
        edCustomerIDQDE.setText("")
        edCustomerNameQDE.setText("")
        closeDialog()

        var mess = message

        // Only the exact message "invalid idf1" is replaced with the localized search error. Any
        // other message is shown as given.
        when (message) {

            "invalid idf1" -> {
                mess = MainApplication.getLocale().errorsearchdata
            }
            else -> {
                mess = message
            }
        }
        showDialog(mess)
    }

    private fun editDeferDoc() {
        //run when found defer and edit
        val nameCustomer = defer?.customer_name
        val idCustomer = defer?.customer_id

        edCustomerNameQDE.setText(nameCustomer)
        edCustomerIDQDE.setText(idCustomer)

        // A null or blank IDF1 is set to "-1". When an IDF1 exists, management_id is cleared
        // instead. The changed defer is what gets passed as an extra.
        when (defer?.idf1?.trim()) {

            null, "" -> {
                defer?.idf1 = "-1"
            }
            else -> {
                //have idf1
                defer?.management_id = null
            }
        }

        // Defer documents go under nameFolderDefer, while new documents go under
        // nameFolderNewDocument.
        nameFolderTwo = MainApplication.nameFolderDefer + "/" + nameCustomer + "_" +
                idCustomer + "_" + userModel?.infoUser?.channel
        val title = nameCustomer+"_"+idCustomer+"_"+userModel?.infoUser?.channel
            // Validation here reads the defer's values, not the fields. If it fails, only its
            // toast appears and the fields are kept.
            if (validateIDCustomer(idCustomer) && validateNameCustomer(nameCustomer)) {
                fileManager?.createFolder(nameFolderTwo)
                startActivity(Intent(context, DocumentActivity::class.java)
                        .putExtra("isdefer", true)
                        .putExtra("title", title)
                        .putExtra("nameFolderTwo", nameFolderTwo)
                        .putExtra("idcustomer", idCustomer)
                        .putExtra("defer", defer)
                        .putExtra("customername", nameCustomer))
                // The search fields are cleared after the activity starts, but isNext is not
                // reset.
                edCustomerNameQDE.setText("")
                edCustomerIDQDE.setText("")
                edIDF1QDE.setText("")
            }
    }

    /**
     * Callers validate the name and ID before calling. The folder is created before the non-empty
     * checks, so those checks only decide whether the activity opens.
     */
    private fun createNewDoc() {
        val nameCustomer = edCustomerNameNew.text.toString()
        val idCustomer = edCustomerIDNew.text.toString()
        // The name and ID are stored through userModel before the folder path is built.
        userModel?.saveCustomerAndIdCustomer(nameCustomer, idCustomer)
        nameFolderTwo = MainApplication.nameFolderNewDocument + "/" + nameCustomer + "_" + idCustomer + "_" + userModel?.infoUser?.channel
        val title = nameCustomer + "_" + idCustomer + "_" + userModel?.infoUser?.channel
        fileManager?.createFolder(nameFolderTwo)
        if (edCustomerNameNew.text.trim().length > 0) {
            if (edCustomerIDNew.text.trim().length > 0) {
                startActivity(Intent(context, DocumentActivity::class.java)
                        .putExtra("isdefer", false)
                        .putExtra("title", title)
                        .putExtra("nameFolderTwo", nameFolderTwo)
                        .putExtra("idcustomer", idCustomer)
                        .putExtra("customername", nameCustomer))
                edCustomerNameNew.setText("")
                edCustomerIDNew.setText("")
            }
        }
    }

    private fun validateIDCustomer(idCustomer: String?): Boolean {

        val locale = LocaleManager()

        // Accepts a trimmed length of exactly 9 or 12. For example, " 123456789 " passes with a
        // trimmed length of 9, "12345" shows erroridcustomer, and "" or null shows errorempty.
        // Callers still use the untrimmed value afterwards.
        if (idCustomer?.trim()?.length == 9 || idCustomer?.trim()?.length == 12) {
            return true
        } else if (idCustomer != null && idCustomer.trim().length != 0) {
            Toast.makeText(MainApplication.applicationContext(), locale.erroridcustomer.toString(), Toast.LENGTH_SHORT).show()
            return false
        } else {
            Toast.makeText(MainApplication.applicationContext(), locale.errorempty.toString(), Toast.LENGTH_SHORT).show()
            return false
        }
    }

    /**
     * Null or whitespace-only names fail with the errorempty toast. Any other name is accepted.
     */
    private fun validateNameCustomer(nameCustomer: String?): Boolean {

        val locale = LocaleManager()

        if (nameCustomer == null || nameCustomer.trim().length == 0) {
            Toast.makeText(MainApplication.applicationContext(), locale.errorempty.toString(), Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }

    private fun hideSoftKeyboard() {
        // The cast to a non-null InputMethodManager throws if activity is null.
        val inputManager = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.hideSoftInputFromWindow(activity?.currentFocus?.windowToken, 0)
    }

    /**
     * Any earlier dialog is closed first, so only one is tracked in dialogFragment. It is
     * non-cancelable, so the user can't dismiss it during a request. Exceptions from show are
     * ignored.
     */
    private fun openDialog() {

        closeDialog()
        try {
            dialogFragment = DialogFragment()
            dialogFragment?.isCancelable = false
            dialogFragment?.show(activity?.supportFragmentManager, "dialog")
        } catch (ax: Exception){

        }

    }

    /**
     * dismissAllowingStateLoss lets this run even after state has been saved, as in onStop. Any
     * exception is ignored, and the field is then left as it was.
     */
    private fun closeDialog() {
        try {
            dialogFragment?.dismissAllowingStateLoss()
            dialogFragment = null
        } catch (e: Exception) {
        }
    }

    /**
     * A new LocaleManager is created on each call, so the labels take the current language
     * strings.
     */
    private fun setLanguage(){
        var locale = LocaleManager()
        requireView().findViewById<TextView>(R.id.txtCustomerName).setText(locale.customername)
        requireView().findViewById<TextView>(R.id.txtCustomerID).setText(locale.customerid)
        requireView().findViewById<TextView>(R.id.txtCustomerIDNew).setText(locale.customerid)
        requireView().findViewById<TextView>(R.id.txtCustomerNameNew).setText(locale.customername)
        requireView().findViewById<Button>(R.id.btnCreateFile).text = locale.create
        requireView().findViewById<Button>(R.id.btnEditFile).text = locale.edit
        requireView().findViewById<RadioButton>(R.id.rdNew).text = locale.newdoc
        requireView().findViewById<RadioButton>(R.id.rdQDE).text = locale.qde
    }

    /**
     * Despite its name, this shows a short Toast rather than a dialog.
     */
    private fun showDialog(message: String?) {
        Toast.makeText(MainApplication.applicationContext(), message, Toast.LENGTH_SHORT).show()
    }
}
