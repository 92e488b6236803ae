/*
 * Shows the files of a nullable File array, one row each. Every bind passes the adapter's context,
 * the file at that position and the shared nameFolder to the holder's BindData.
 */
package ntb.mafc.mobile.customadapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import java.io.File

import ntb.mafc.mobile.R
import ntb.mafc.mobile.holder.HolderDetailFileCustomer

class AdapterDetailFileCustomer(val context: Context, val list: Array<File>?, val nameFolder: String?) : RecyclerView.Adapter<HolderDetailFileCustomer>() {
    /**
     * A null array counts as zero rows, so onBindViewHolder is never called while list is null.
     */
    override fun getItemCount(): Int = list?.size ?: 0

    override fun onBindViewHolder(holder: HolderDetailFileCustomer, position: Int) {
        val file = list?.get(position)
        holder.BindData(context, file, nameFolder)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HolderDetailFileCustomer {
        val item = LayoutInflater.from(context).inflate(R.layout.custom_item_listdetail, parent, false)
        return HolderDetailFileCustomer(item)
    }


}
