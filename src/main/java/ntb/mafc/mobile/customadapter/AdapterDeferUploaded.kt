/*
 * Lists DeferUploadedEntity records. Unlike the simpler adapters here, the adapter's context
 * reaches the holder twice: once through the HolderDeferUploadedEntity constructor, and again with
 * each item in bindData.
 */
package ntb.mafc.mobile.customadapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import ntb.mafc.mobile.R
import ntb.mafc.mobile.entity.DeferUploadedEntity
import ntb.mafc.mobile.holder.HolderDeferUploadedEntity

class AdapterDeferUploaded(val context: Context?, val list: List<DeferUploadedEntity>): RecyclerView.Adapter<HolderDeferUploadedEntity>() {

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: HolderDeferUploadedEntity, position: Int) {
        holder.bindData(context, list[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HolderDeferUploadedEntity {
        // Inflating with parent.context works even when the stored context is null. The stored
        // context, which may be null, is still the one given to the holder.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.custom_list_deferuploaded, parent, false)
        return HolderDeferUploadedEntity(view, context)

    }
}
