/*
 * Binds a fixed list of HistoryEntity upload records to HolderUploadHistory rows. Rows are
 * inflated from the upload-history item layout using the adapter's context.
 */
package ntb.mafc.mobile.customadapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import ntb.mafc.mobile.R
import ntb.mafc.mobile.entity.HistoryEntity
import ntb.mafc.mobile.holder.HolderUploadHistory

class AdapterHistory(val context: Context?,val list: List<HistoryEntity>) : RecyclerView.Adapter<HolderUploadHistory>() {
    override fun getItemCount(): Int {
      return list.size
    }

    override fun onBindViewHolder(holder: HolderUploadHistory, position: Int) {
        holder.bindData(list[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HolderUploadHistory {
        // The stored context may be null; LayoutInflater.from needs a real context at inflation
        // time.
        val item = LayoutInflater.from(context).inflate(R.layout.custom_item_upload_history,parent,false)
        return HolderUploadHistory(item)
    }

}
