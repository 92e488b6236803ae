/*
 * Shows the images of one folder as a three-column grid and lets the user check, delete, reorder
 * or add to them. onStart reads the folder path from the intent and rebuilds arrayFile, the list
 * shared by the grid adapter, the check-all toggle, the delete dialog and the drag callback.
 * Dragging a cell swaps the two files' contents on disk, so the file order in the folder follows
 * the grid. The camera button opens a screen chosen by the folder name.
 */
package ntb.mafc.mobile.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.MenuItem
import com.bumptech.glide.Glide
import java.io.File
import java.util.Collections
import kotlinx.android.synthetic.main.layout_gallery.*
import ntb.mafc.mobile.R
import ntb.mafc.mobile.customadapter.AdapterGallery
import ntb.mafc.mobile.entity.GalleryEntity
import ntb.mafc.mobile.fragment.DialogHeathFragment
import ntb.mafc.mobile.manager.FileManager
import ntb.mafc.mobile.manager.MainApplication

class GalleryActivity : AppCompatActivity() {
/**
 * Folder whose files are shown; it is re-read from the "parentfolder" extra on every onStart.
 */
var parentFolder: String?=null
/**
 * True after the last checkAllImage call checked every item; it decides whether the next call
 * checks or unchecks.
 */
var checkAll=false
var fileManager: FileManager?=null
var nameFolder: String?=null
var arrayFile :MutableList<GalleryEntity> = ArrayList()

    private fun checkHasFileInHeathInsurance():Boolean
    {
        var files= fileManager?.createFolder(parentFolder.toString())?.listFiles()
        return files != null && files.isNotEmpty()
    }

    /**
     * Clears and refills arrayFile from the folder, one entry per child file. parentFolder must
     * already be set, since the !! throws on null; onStart sets it just before this call. When the
     * folder yields no files, the layout manager and adapter are left as they were.
     */
    private fun loadAdapter()
    {
        arrayFile.clear()
        val files=fileManager?.getChildFileInFolder(parentFolder!!)
        if(files!=null) {
            for (file in files)
            {
                val gallery = GalleryEntity()
                gallery.name=file.name
                gallery.uri=Uri.fromFile(file)
                gallery.path=file.absolutePath
                arrayFile.add(gallery)
            }
        }
       if(!arrayFile.isEmpty())
       {
           val adapterGallery = AdapterGallery(this@GalleryActivity,arrayFile)
           recyclerViewGrid.layoutManager = GridLayoutManager(this@GalleryActivity , 3)
           recyclerViewGrid.adapter =adapterGallery
       }
    }
    /**
     * Picks the capture screen by folder name: "BHYT" asks a question first, "CIB" opens
     * CIBActivity with the folder under the key "parentFolder", and any other or null name goes to
     * CameraActivity.
     */
    private fun openCamera() {
        val bundle=Bundle()
        bundle.putString("parentFolder",parentFolder)
        this.nameFolder?.let {
            when(it)
            {
                "BHYT"->{
                    showDialog(bundle)
                    return
                }
                "CIB"->
                {
                    this@GalleryActivity.startActivity(Intent(this@GalleryActivity, CIBActivity::class.java).putExtra("parentFolder",parentFolder))
                    return
                }
                else -> {}
            }
        }
        openCameraFollowVersion()
    }
    private fun openCameraFollowVersion()
    {
            // Passes the folder under the lowercase key "parentfolder" and forwards the
            // "namefolder" extra this screen received.
            this@GalleryActivity.startActivity(Intent(this@GalleryActivity, CameraActivity::class.java)
                    .putExtra("namefolder",intent.getStringExtra("namefolder"))
                    .putExtra("parentfolder",parentFolder)
            )
    }

    /**
     * OK opens DialogHeathFragment with the given bundle, which carries the folder path. No falls
     * back to the plain camera.
     */
    private fun showDialog(bundle: Bundle)
    {
        val  builder = AlertDialog.Builder(this@GalleryActivity)
        builder.setMessage(
                MainApplication.locale.questionscreenshoot
        ).setTitle(MainApplication.locale.notification)
        builder.setPositiveButton(MainApplication.locale.ok) { _, _ ->
            val dialogHeathFragment=DialogHeathFragment()
            dialogHeathFragment.arguments=bundle
            dialogHeathFragment.show(supportFragmentManager,"dialogHeath")
        }
        builder.setNegativeButton(MainApplication.locale.no) { _, _ -> openCameraFollowVersion() }
        val dialog : AlertDialog = builder.create()
        dialog.show()

    }
    private fun showDialogDeleteImage(arrayFile: MutableList<GalleryEntity>)
    {
        var dialog : AlertDialog?=null
        val  builder = AlertDialog.Builder(this)
        builder.setMessage(
                MainApplication.locale.messagedelete
        ).setTitle(MainApplication.locale.notification)
        builder.setPositiveButton(MainApplication.locale.ok) { _, _ ->
            val listRemove : MutableList<GalleryEntity> = ArrayList()
            for(item in arrayFile)
            {
               if(item.isChecked)
                   listRemove.add(item)
            }
            for( item in listRemove)
            {
                // Each entry leaves the list before its file is deleted, and the grid redraws once
                // after the loop.
                arrayFile.remove(item)
                File(item.path).delete()
            }
            recyclerViewGrid.adapter?.notifyDataSetChanged()
        }
        builder.setNegativeButton(MainApplication.locale.cancel) { _, _ -> }
        dialog = builder.create()
        dialog.show()
    }
    /**
     * Builds the same question dialog as showDialog: OK opens DialogHeathFragment with the bundle,
     * No opens the camera.
     */
    private fun showDialogHopDongDien(bundle: Bundle)
    {
        val  builder = AlertDialog.Builder(this@GalleryActivity)
        builder.setMessage(
                MainApplication.locale.questionscreenshoot
        ).setTitle(MainApplication.locale.notification)
        builder.setPositiveButton(MainApplication.locale.ok) { _, _ ->
            val dialogHeathFragment=DialogHeathFragment()
            dialogHeathFragment.arguments=bundle
            dialogHeathFragment.show(supportFragmentManager,"dialogHeath")
        }
        builder.setNegativeButton(MainApplication.locale.no) { _, _ -> openCameraFollowVersion() }
        val dialog : AlertDialog = builder.create()
        dialog.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_gallery)
        fileManager= FileManager(this@GalleryActivity)
         nameFolder=intent.getStringExtra("namefolder")
        btnCheckAll.text=MainApplication.locale.checkall
        txtNameFile.text=nameFolder
        ItemTouchHelper(object : ItemTouchHelper.Callback() {
           override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
                // Only drag flags are set, in all four directions, so swiping never starts and
                // onSwiped stays empty.
                return ItemTouchHelper.Callback.makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.START or ItemTouchHelper.END)
            }
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            }
            override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
                val currentPosition = viewHolder.adapterPosition
                val newPosition = target.adapterPosition

                // swap the file contents on disk through a temporary copy in filesDir
                Collections.swap(arrayFile, currentPosition, newPosition)
                // Worked case: dragging A (a.jpg, cell 0) onto B (b.jpg, cell 1) leaves the list
                // as B, A. a.jpg is renamed to b.jpg, so b.jpg now holds A's image. The temporary
                // copy of B's image is then written to a.jpg.
                val oldName = File(arrayFile[currentPosition].path)
                val newName = File(arrayFile[newPosition].path)
                val oldFile=oldName.copyTo(File(filesDir.path+"/"+arrayFile[currentPosition].name),true)
                newName.renameTo(oldName)
                if(oldName.exists())
                {
                    oldFile.copyTo(File(arrayFile[newPosition].path),true)
                }
                // Each of the two entries takes the file its image now lives in, so the cells keep
                // their files in order, and the moved holder stays valid for the next drag step.
                arrayFile[currentPosition].apply { name = newName.name; uri = Uri.fromFile(newName); path = newName.absolutePath }
                arrayFile[newPosition].apply { name = oldName.name; uri = Uri.fromFile(oldName); path = oldName.absolutePath }
                // Returning true tells ItemTouchHelper the move was accepted, so dragging can
                // continue from the new position.
                recyclerView.adapter?.notifyItemMoved(currentPosition, newPosition)
                return true
            }
        }).attachToRecyclerView(recyclerViewGrid)
        btnCheckAll.setOnClickListener{
            checkAllImage()
        }
        btnBack.setOnClickListener{
            finish()
        }
        btnDeleteFile.setOnClickListener{
            deleteFileSelected()
        }
        btnOpenCamera.setOnClickListener{
            openCamera()
        }
    }
    /**
     * Toggles every item together. Example: with checkAll false, the button shows the uncheck
     * label, every item becomes checked, and checkAll turns true. With an empty list nothing
     * changes, not even the label.
     */
    public  fun checkAllImage()
    {
        if(arrayFile.size>0)
        {
            if(checkAll)
                btnCheckAll.text=MainApplication.locale.checkall
            else btnCheckAll.text=MainApplication.locale.uncheck
            for (item in arrayFile)
            {
                item.isChecked= !checkAll
            }
            checkAll=!checkAll
            recyclerViewGrid.adapter?.notifyDataSetChanged()
        }
    }
    /**
     * The dialog opens only when the list has items; the dialog itself deletes only the checked
     * ones.
     */
    public fun deleteFileSelected()
    {
        if(arrayFile.size>0)
       {
                showDialogDeleteImage(arrayFile)
       }
    }
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            // Home closes the screen, and the item is still passed on to the superclass.
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }
    override fun onStart() {
        super.onStart()
        // Re-reading the folder and reloading on every start lets images added by the camera
        // screens appear on return.
        parentFolder=intent.getStringExtra("parentfolder")
        loadAdapter()
    }
    override fun onStop() {
        super.onStop()
        // Frees Glide's in-memory image cache while the grid is not visible.
        Glide.get(this@GalleryActivity).clearMemory()
    }
}
