/*
 * Shows DashBoard entries in a RecyclerView, one row each, in list order. The adapter's nullable
 * context is given to every HolderListQDE at creation, while binding passes only the entry.
 */
package ntb.mafc.mobile.customadapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import ntb.mafc.mobile.R
import ntb.mafc.mobile.entity.DashBoard
import ntb.mafc.mobile.holder.HolderListQDE

class AdapterListQDE(val context: Context?,val listQDE: List<DashBoard>) : RecyclerView.Adapter<HolderListQDE>()
{
    override fun getItemCount(): Int
    {
        return listQDE.size
    }

    override fun onBindViewHolder(holder: HolderListQDE, position: Int){
       holder.bindData(listQDE[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HolderListQDE {
        // Inflation uses the parent's context, so it does not depend on the nullable stored
        // context.
        val item = LayoutInflater.from(parent.context).inflate(R.layout.custom_list_qde,parent,false)
        return HolderListQDE(item,context)
    }

}
