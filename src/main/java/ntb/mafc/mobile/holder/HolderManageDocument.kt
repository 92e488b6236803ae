/*
 * Binds one folder row of a document list and turns a tap into opening a new document for the
 * customer encoded in the folder name. A tap stores the name, ID and channel in fields. Online, it
 * shows a blocking dialog and asks DeferModel to check the ID; passCMNDSGB later reads those
 * fields to open DocumentActivity, and errorDupCMNDSGB closes the dialog and shows the reason.
 * Offline, the document opens at once. A long press reports the file to ManageDocumentActivity and
 * opens a rename/delete menu.
 */
package ntb.mafc.mobile.holder

import android.content.Context
import android.content.Intent
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.ContextMenu
import android.view.View
import android.widget.TextView
import android.widget.Toast
import java.io.File
import ntb.mafc.mobile.R
import ntb.mafc.mobile.activity.DocumentActivity
import ntb.mafc.mobile.activity.ManageDocumentActivity
import ntb.mafc.mobile.entity.Defer
import ntb.mafc.mobile.fragment.DialogFragment
import ntb.mafc.mobile.manager.ConfigManager
import ntb.mafc.mobile.manager.MainApplication
import ntb.mafc.mobile.model.DeferModel
import ntb.mafc.mobile.view.DeferView

class HolderManageDocument(itemView: View) : RecyclerView.ViewHolder(itemView),
    View.OnCreateContextMenuListener, DeferView {

    /**
     * Set by bindData and read by passCMNDSGB and showDialog, so it must be bound before any
     * callback arrives; those reads cast it to Context and fail if it is still null.
     */
    private var context: Context? = null
    private var configManager: ConfigManager? = ConfigManager()
    private var deferModel: DeferModel? = DeferModel()

    /**
     * Filled on each tap on a folder name with at least three parts and read later by passCMNDSGB,
     * so a later tap overwrites the values a pending check will use.
     */
    private var customerName: String? = null
    private var idCustomer: String? = null
    private var channel: String? = null

    private var dialogFragment: DialogFragment? = null

    /**
     * Exceptions from dismissing are swallowed so the caller still goes on to open the document or
     * show the error.
     */
    private fun closeDialog() {
        try {
            dialogFragment?.dismissAllowingStateLoss()
        } catch (ignored: Exception) {
        }
    }

    /**
     * Closes any progress dialog first, then opens DocumentActivity only when both name and ID are
     * non-blank after trimming, and finishes the current activity, which must be an
     * AppCompatActivity. For example, "Ann_Le", "123", "web" gives title "Ann_Le_123_web" and
     * folder "Ann_Le_123_web" under nameFolderNewDocument.
     */
    private fun createNewDoc(context: Context, customerName: String, customerID: String, channel: String) {
        closeDialog()
        val newNameFolderTow = "${MainApplication.nameFolderNewDocument}/${customerName}_${customerID}_${channel}"
        val newNameTitle = "${customerName}_${customerID}_${channel}"

        if (customerName.trim().isNotEmpty()) {
            if (customerID.trim().isNotEmpty()) {
                context.startActivity(
                    Intent(context, DocumentActivity::class.java)
                        .putExtra("isdefer", false)
                        .putExtra("title", newNameTitle)
                        .putExtra("nameFolderTwo", newNameFolderTow)
                        .putExtra("idcustomer", customerID)
                        .putExtra("customername", customerName)
                )
                (context as AppCompatActivity).finish()
            } else {
                Toast.makeText(
                    MainApplication.applicationContext(),
                    MainApplication.locale.erroremptyidandcustomername,
                    Toast.LENGTH_SHORT
                ).show()
            }
        } else {
            Toast.makeText(
                MainApplication.applicationContext(),
                MainApplication.locale.erroremptyidandcustomername,
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    fun bindData(context: Context?, item: File?) {
        // A new non-cancelable dialog is made on every bind, so a recycled holder drops its
        // reference to the previous one.
        dialogFragment = DialogFragment()
        dialogFragment?.isCancelable = false

        this.context = context
        val folderName = itemView.findViewById<TextView>(R.id.txtFolderName)
        folderName.text = item?.name
        itemView.tag = item?.absoluteFile
        itemView.setOnCreateContextMenuListener(this)
        // Tells the activity which file the menu is for before showing it; the cast needs the
        // context to be a ManageDocumentActivity.
        itemView.setOnLongClickListener {
            (context as ManageDocumentActivity).getPositionContextMenuSelected(item)
            it.showContextMenu()
            true
        }
        itemView.setOnClickListener {
            // Folder names are built as customerName_customerID_channel
            val arrInfo = item?.name?.split("_")
            // The ID and channel are the last two parts, as the name may itself hold underscores;
            // a folder with fewer than three parts opens nothing. For example, "Ann_Le_123_web"
            // gives name "Ann_Le", ID "123" and channel "web".
            if (arrInfo != null && arrInfo.size >= 3) {
                customerName = arrInfo.dropLast(2).joinToString("_")
                idCustomer = arrInfo[arrInfo.size - 2]
                channel = arrInfo.last()
                // Online, the ID check runs through DeferModel behind the dialog and the result
                // comes back through this holder's DeferView callbacks; offline, the document
                // opens without the check.
                if (configManager?.isConnectedInternet() == true) {
                    dialogFragment?.show((context as? ManageDocumentActivity)?.supportFragmentManager, "dialog")
                    deferModel?.checkDupCMNDSGB(this@HolderManageDocument, cmnd = idCustomer)
                } else {
                    createNewDoc(context as Context, customerName ?: "", idCustomer ?: "", channel ?: "")
                }
            }
        }
    }

    /**
     * Only passCMNDSGB and errorDupCMNDSGB act in this holder; the other DeferView callbacks do
     * nothing.
     */
    override fun showDataDefer(requestCode: Int?, defer: Defer?) {}

    override fun checkDeferFail(message: String?) {

    }

    override fun checkDeferCMNDSGBSuccess() {

    }

    override fun passCMNDSGB() {
        createNewDoc(context as Context, customerName ?: "", idCustomer ?: "", channel ?: "")
    }

    override fun idf1CanDefer() {

    }

    override fun errorDupCMNDSGB(reason: String?) {
        closeDialog()
        Toast.makeText(MainApplication.applicationContext(), reason, Toast.LENGTH_SHORT).show()
    }

    private fun showDialog(message: String) {
        val builder: AlertDialog.Builder = AlertDialog.Builder(context as Context)
        builder.setMessage(message).setTitle(MainApplication.locale.notification)
        builder.setPositiveButton(MainApplication.locale.ok) { dialog, id -> }
        val dialog: AlertDialog = builder.create()
        dialog.show()
    }

    /**
     * Menu item IDs 1111 and 2222 are what a selection handler must match to tell rename from
     * delete.
     */
    override fun onCreateContextMenu(menu: ContextMenu?, v: View?, menuInfo: ContextMenu.ContextMenuInfo?) {
        menu?.add(0, 1111, 0, MainApplication.locale.rename)
        menu?.add(0, 2222, 0, MainApplication.locale.delete)
    }

}
