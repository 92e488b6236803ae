/*
 * Lets the user rename a document folder whose name FileManager.folderNameParts splits into folder
 * name, customer ID and channel. onCreateView builds the File from the path argument, and
 * onViewCreated fills the two edit fields from the current name parts and wires up OK. OK
 * validates the input and renames the folder into the new-document directory under filesDir. On
 * success it asks ManageDocumentActivity to reload its list. The channel part is kept from the old
 * name and cannot be edited; the dialog closes after every OK click and whenever the fragment
 * stops.
 */
package ntb.mafc.mobile.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import java.io.File

import ntb.mafc.mobile.R
import ntb.mafc.mobile.activity.ManageDocumentActivity
import ntb.mafc.mobile.manager.FileManager
import ntb.mafc.mobile.manager.LocaleManager
import ntb.mafc.mobile.manager.MainApplication

/**
 * a simple [DialogFragment] subclass.
 */
class DialogRenameFragment : android.support.v4.app.DialogFragment() {

    private var fileSelected: File? = null
    private var pathFileSelected: String?= null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        pathFileSelected = arguments?.getString("path")
        fileSelected = File(pathFileSelected)

        return inflater.inflate(R.layout.context_menu_rename, container, false)
    }

    /**
     * Closes the dialog when the fragment stops.
     */
    override fun onStop(){
        super.onStop()
        this.dismissAllowingStateLoss()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val fileName = fileSelected?.name
        // The file name is read as FOLDER_IDCUSTOMER_CHANNEL (FileManager.folderNameParts).
        val arrayNames = fileName?.let { FileManager.folderNameParts(it) }

        // If the name yields no parts, the fields stay unfilled and OK gets no listener, so the
        // button does nothing.
        if (arrayNames != null) {
            val folderOldName = arrayNames[0]
            val idCustomer = arrayNames[1]
            val channel = arrayNames[2]

            this.requireView().findViewById<EditText>(R.id.edFolderName).setText(folderOldName)
            this.requireView().findViewById<EditText>(R.id.edCMND).setText(idCustomer)

            this.requireView().findViewById<TextView>(R.id.txtTitle).text = MainApplication.locale.rename
            this.requireView().findViewById<Button>(R.id.btnAgree).text = MainApplication.locale.ok


            this.requireView().findViewById<Button>(R.id.btnAgree).setOnClickListener {
                // A blank folder name is checked first and shows errorempty before the ID is
                // looked at.
                if (!this.requireView().findViewById<EditText>(R.id.edFolderName).text.toString().trim().isBlank()) {
                    // This reads the edited ID field, not the idCustomer taken from the old name
                    // above.
                    val idCustomer = this.requireView().findViewById<EditText>(R.id.edCMND).text.toString().trim()

                    if (validateIDCustomer(idCustomer)) {

                        // The target always lies in filesDir/nameFolderNewDocument, whatever the
                        // folder's current parent, so a rename can also move the folder there.
                        val newPathFolder =
                            "${context?.filesDir}/${MainApplication.nameFolderNewDocument}"
                        // For example, a folder field of "abc", an ID of "123456789" and a kept
                        // channel "C" give "ABC_123456789_C".
                        val newDocName =
                            "${this.requireView().findViewById<EditText>(R.id.edFolderName).text.toString().toUpperCase()}_${idCustomer}_${channel}"
                        val newFile = File(newPathFolder, newDocName)
                        // renameTo signals failure by returning false, which leads to the
                        // errorrename toast; on success the host activity, cast to
                        // ManageDocumentActivity, reloads its list.
                        val result = fileSelected!!.renameTo(newFile)
                        if (!result)
                            Toast.makeText(
                                this.context,
                                MainApplication.locale.errorrename,
                                Toast.LENGTH_SHORT
                            ).show()
                        else
                            (this.activity as ManageDocumentActivity).loadListManagerDocument()
                    }
                } else
                    Toast.makeText(
                        this.context,
                        MainApplication.locale.errorempty,
                        Toast.LENGTH_SHORT
                    ).show()

                // after click Ok , automatic close dialog
                this.dismissAllowingStateLoss()
            }
        }
    }


    // validateIDCustomer
    private fun validateIDCustomer(idCustomer: String?): Boolean {
        // Messages come from a new LocaleManager here, not from MainApplication.locale as
        // elsewhere in this class.
        val locale = LocaleManager()
        // Accepts a trimmed length of 9 or 12. A non-empty ID of any other length toasts
        // erroridcustomer, while null or an empty or all-space ID toasts errorempty; both cases
        // return false. For example, "12345" gives erroridcustomer and "" gives errorempty.
        if (idCustomer == null || !(idCustomer.trim().length == 9 || idCustomer.trim().length == 12)) {
            if (idCustomer != null) {
                if(!idCustomer.trim().isNullOrEmpty()) {
                    Toast.makeText(
                        MainApplication.applicationContext(),
                        locale.erroridcustomer.toString(),
                        Toast.LENGTH_SHORT
                    ).show()
                    return false
                }
            }
            Toast.makeText(MainApplication.applicationContext(), locale.errorempty.toString(), Toast.LENGTH_SHORT).show()
            return false
        } else
            return true
    }

}
