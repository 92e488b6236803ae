/*
 * Binds one folder File into a customer-file row, showing an icon, the folder name and a count of
 * its entries. A tap opens GalleryActivity for that folder. A long press first records the folder
 * on the hosting DocumentActivity and then opens a context menu, which this holder builds with a
 * single delete entry.
 */
package ntb.mafc.mobile.holder

import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.ContextMenu
import android.view.Menu
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide

import java.io.File

import ntb.mafc.mobile.R
import ntb.mafc.mobile.activity.DocumentActivity
import ntb.mafc.mobile.activity.GalleryActivity
import ntb.mafc.mobile.manager.MainApplication

class HolderDetailFileCustomer(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnCreateContextMenuListener{

    fun BindData(context: Context, file : File?, nameFolder : String?){
        // listFiles() returns null when the file is not a directory or cannot be read, and file
        // may itself be null. In those cases size is null, so the row takes ic_folder and its
        // count reads "null".
        val size: Int? = file?.listFiles()?.size
        // An empty folder gets the main-folder icon
        if (size != 0){
            Glide.with(context).load(R.drawable.ic_folder).override(32,32).centerCrop().into(itemView.findViewById<ImageView>(R.id.imFolder))

        }else{
            Glide.with(context).load(R.drawable.ic_folder_main).override(32,32).centerCrop().into(itemView.findViewById<ImageView>(R.id.imFolder))
        }

        itemView.findViewById<TextView>(R.id.txtNameFolder).setText(file?.name)
        // The entry count follows the locale's page label; for example, 3 entries gives "<page
        // label> 3".
        itemView.findViewById<TextView>(R.id.txtSizeFolder).setText("${MainApplication.getLocale().page} ${size}")

        itemView.setOnClickListener(object : View.OnClickListener{ override fun onClick(v: View?){
            val intent = Intent(context, GalleryActivity::class.java)
            // parentfolder joins nameFolder and the folder name with "/", so "A" and "B" give
            // "A/B". namefolder carries the name alone.
            intent.putExtra("parentfolder", "${nameFolder}/${file?.name}")
            intent.putExtra("namefolder", "${file?.name}")
            context.startActivity(intent)
        } })

        itemView.setOnCreateContextMenuListener(this)
        itemView.setOnLongClickListener(object : View.OnLongClickListener{
            override fun onLongClick(v: View?): Boolean{
                (context as DocumentActivity).setSelectedFolder(file)
                v!!.showContextMenu()

                // Returning true consumes the long press.
                return true
            }
        })
    }

    override fun onCreateContextMenu(menu: ContextMenu?, v: View?, menuInfo: ContextMenu.ContextMenuInfo?){
        if (menu != null) {
            // The entry uses group 0 and item id 2222; a selection handler has to match that id.
            menu.add(0,2222,Menu.NONE, MainApplication.getLocale().delete)
        }
    }
}
