/*
 * Shows a fixed list of Content items in a RecyclerView. onCreateViewHolder inflates a history row
 * into a HolderAppstatus, and onBindViewHolder passes the item at each position to that holder's
 * bindData.
 */
package ntb.mafc.mobile.customadapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import ntb.mafc.mobile.R
import ntb.mafc.mobile.entity.Content
import ntb.mafc.mobile.holder.HolderAppstatus

class AdapterAppStatus(val context: Context?,val list: List<Content>) : RecyclerView.Adapter<HolderAppstatus>() {
    override fun getItemCount(): Int {
      return  list.size
    }

    override fun onBindViewHolder(holder: HolderAppstatus, position: Int) {
        holder.bindData(list[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HolderAppstatus {
        // attachToRoot is false because RecyclerView adds the row to parent itself.
        val item = LayoutInflater.from(context).inflate(R.layout.custom_list_appstatus_history,parent,false)
        return HolderAppstatus(item)
    }

}
