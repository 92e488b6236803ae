/*
 * Lists the files waiting to be uploaded and lets the user rename or delete one from a context
 * menu. onCreate reads the "iswaitingupload" intent flag, which decides whether the list is filled
 * and whether the rename and delete actions run. When the flag is false, choosing a menu item only
 * shows a permission toast. getPositionContextMenuSelected must store the chosen file in
 * fileSelected before a menu item is picked, because both actions work on that field. The FileView
 * callbacks are empty, and the list is read straight from fileModel instead.
 */
package ntb.mafc.mobile.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.MenuItem
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import java.io.File

import ntb.mafc.mobile.R
import ntb.mafc.mobile.customadapter.AdapterManageDocument
import ntb.mafc.mobile.entity.FileEntity
import ntb.mafc.mobile.fragment.DialogRenameFragment
import ntb.mafc.mobile.manager.FileManager
import ntb.mafc.mobile.manager.MainApplication
import ntb.mafc.mobile.model.FileModel
import ntb.mafc.mobile.view.FileView

class ManageDocumentActivity : AppCompatActivity(), FileView {

    /**
     * Defaults to false when the intent has no "iswaitingupload" extra, which leaves the list
     * empty and blocks editing.
     */
    var isWaitingUpload : Boolean = false
    var fileModel: FileModel? = null
    var fileManager: FileManager? = null

    var fileSelected: File? = null
    override fun showListDocument(listFile: List<FileEntity>?) {}
    override fun uploadSuccess() {}
    override fun uploadFaile(error: String?) {}

    fun getPositionContextMenuSelected(fileSelected: File?){
        this.fileSelected = fileSelected
    }

    /**
     * Sets up the list again on every call with a new adapter, so calling it after a delete shows
     * the current contents.
     */
    fun loadListManagerDocument(){
        if(this.isWaitingUpload){
            var listFile = fileModel?.listFileWaitingUploaded
            // The layout manager is set even when the list is null, so an empty RecyclerView still
            // has one.
            this.findViewById<RecyclerView>(R.id.recyclerListManageDocument).layoutManager = LinearLayoutManager(this)
            if(listFile != null){
                this.findViewById<RecyclerView>(R.id.recyclerListManageDocument).adapter = AdapterManageDocument(this, listFile)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_manage_document)
        fileManager = FileManager(this)
        fileModel = FileModel()

        this.findViewById<TextView>(R.id.txtTitle).text = MainApplication.locale.managedocument

        this.isWaitingUpload = intent.getBooleanExtra("iswaitingupload", false)
        loadListManagerDocument()
        this.findViewById<ImageButton>(R.id.btnBack).setOnClickListener {
            finish()
        }
    }

    override fun onContextItemSelected(item: MenuItem?): Boolean {
        if(isWaitingUpload){
            when(item?.itemId){
                // rename
                1111 -> {
                    if(fileSelected != null){
                        val dialog = DialogRenameFragment()
                        val bundle = Bundle()
                        // The rename dialog gets the file's absolute path under the key "path".
                        bundle.putString("path", fileSelected?.absolutePath)
                        dialog.setArguments(bundle)
                        dialog.show(supportFragmentManager, "dialogrename")
                    }
                }
                // delete
                2222 -> {
                    val file = fileSelected!!
                    if(file.exists()){
                        // deleteRecursively also removes a directory's contents, and the reload
                        // then drops the entry from the screen.
                        fileSelected?.deleteRecursively()
                        loadListManagerDocument()
                    }
                }
            }
        }
        else{
            Toast.makeText(applicationContext, MainApplication.locale.errorpermissionedit, Toast.LENGTH_SHORT).show()
        }
        // Returns the superclass result whether or not a branch above handled the item.
        return super.onContextItemSelected(item)
    }

}
