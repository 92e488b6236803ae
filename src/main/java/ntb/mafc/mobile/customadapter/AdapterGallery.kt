/*
 * Fills a gallery grid or list from a nullable list of GalleryEntity. A missing list yields zero
 * items. Each bound row gets the adapter's non-null context along with its entity.
 */
package ntb.mafc.mobile.customadapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import ntb.mafc.mobile.R
import ntb.mafc.mobile.entity.GalleryEntity
import ntb.mafc.mobile.holder.HolderGallery

class AdapterGallery(val context: Context, val list: List<GalleryEntity>?) : RecyclerView.Adapter<HolderGallery>() {
    override fun getItemCount(): Int {
        return list?.size ?: 0
    }

    override fun onBindViewHolder(holder: HolderGallery, position: Int) {
        // With a null list getItemCount is 0, so this safe call is only reached when list exists.
        val entity = list?.get(position)
        holder.BindData(context, entity)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HolderGallery {
        val item = LayoutInflater.from(context).inflate(R.layout.item_gallery, parent, false)
        return HolderGallery(item)
    }
}
