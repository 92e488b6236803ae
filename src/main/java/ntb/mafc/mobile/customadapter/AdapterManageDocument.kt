/*
 * Lists File objects for document management. Each row is inflated from the manage-document
 * layout. Binding passes the adapter's context and the file at that position to
 * HolderManageDocument.
 */
package ntb.mafc.mobile.customadapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import java.io.File

import ntb.mafc.mobile.R
import ntb.mafc.mobile.holder.HolderManageDocument

class AdapterManageDocument(val context: Context, val list: List<File>?) : RecyclerView.Adapter<HolderManageDocument>() {
    override fun getItemCount(): Int {
        return list!!.size
    }

    override fun onBindViewHolder(holder: HolderManageDocument, position: Int) {
        val file = list?.get(position)
        holder.bindData(context, file)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HolderManageDocument {
        // The context is non-null in this adapter, so it can be used directly for inflation.
        val item = LayoutInflater.from(context).inflate(R.layout.custom_item_manage_document, parent, false)
        return HolderManageDocument(item)
    }
}
