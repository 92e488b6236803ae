/*
 * Binds one GalleryEntity into a grid cell, with a 105x105 centre-cropped thumbnail, a checkbox
 * tied to the item's isChecked flag, and a tap that opens ShowImageActivity. Because cells are
 * recycled, the bind clears the checkbox listener, restores the saved state, and only then
 * attaches a new listener that closes over the current item.
 */
package ntb.mafc.mobile.holder

import android.content.Context
import android.content.Intent
import android.support.v7.widget.AppCompatCheckBox
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageButton

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

import ntb.mafc.mobile.R
import ntb.mafc.mobile.activity.ShowImageActivity
import ntb.mafc.mobile.entity.GalleryEntity

class HolderGallery(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun BindData(context: Context, item: GalleryEntity?){
        // Both the memory cache and the disk cache are skipped, so every bind decodes the image
        // again from item.uri.
        Glide.with(context)
                .load(item?.uri)
                .override(105,105)
                .centerCrop()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(itemView.findViewById<ImageButton>(R.id.img_gallery))

        // Detach the old listener so restoring the state doesn't touch the previous item
        itemView.findViewById<AppCompatCheckBox>(R.id.cb_selected_gallery).setOnCheckedChangeListener(null)
        // The item must be non-null here; !! throws NullPointerException otherwise.
        itemView.findViewById<AppCompatCheckBox>(R.id.cb_selected_gallery).setChecked(item!!.isChecked)




        itemView.findViewById<ImageButton>(R.id.img_gallery).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // Passes the item's path, its uri as text and its name under the keys abPath, path
                // and name.
                context.startActivity(Intent(context, ShowImageActivity::class.java).putExtra("abPath", item!!.path).putExtra("path", item!!.uri.toString()).putExtra("name", item!!.name))
            }

        })


        itemView.findViewById<AppCompatCheckBox>(R.id.cb_selected_gallery).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                // The selection is written back to the entity, so it survives recycling and is
                // restored by the setChecked call on the next bind.
                item!!.isChecked = isChecked
            }

        })


    }

}
