/*
 * Renders a fixed list of ContentFinOne entries. Each row view is inflated from the FinOne status
 * layout and wrapped in a HolderAppStatusFinOne, and binding hands that holder the entry at the
 * requested position.
 */
package ntb.mafc.mobile.customadapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import ntb.mafc.mobile.R
import ntb.mafc.mobile.entity.ContentFinOne
import ntb.mafc.mobile.holder.HolderAppStatusFinOne

class AdapterAppStatusFineOne(val context: Context?, val list : List<ContentFinOne>): RecyclerView.Adapter<HolderAppStatusFinOne>() {

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: HolderAppStatusFinOne, position: Int) {
        // No bounds check is needed here, since RecyclerView only asks for positions below
        // getItemCount, which is list.size.
        holder.bindData(list[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HolderAppStatusFinOne {
        val item = LayoutInflater.from(context).inflate(R.layout.custom_list_status_finone, parent, false)
        return HolderAppStatusFinOne(item)
    }
}
