package ntb.mafc.mobile.customadapter

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import kotlinx.android.synthetic.main.custom_list_document.view.*

import ntb.mafc.mobile.R
import ntb.mafc.mobile.entity.FileEntity

class AdapterListDocument(
        var context: Context?,
        listDocumentEn: List<FileEntity>
) :
        RecyclerView.Adapter<AdapterListDocument.ViewHolder>() {
    /**
     * A nullable var, so the list can be replaced. Count and bind use !!, so it must hold a list
     * whenever the adapter is queried.
     */
    var listDocumentEn: List<FileEntity>? = listDocumentEn

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.custom_list_document, parent, false)
        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int = listDocumentEn!!.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(listDocumentEn!![position], context, position)
    }

    // ViewHolder class
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: FileEntity, context: Context?, position: Int) {
            itemView.apply {
                txtTitle.text = item.long_document_name
                // Even positions (0, 2, 4…) get a grey background, which gives striped rows.
                if (position % 2 == 0) {
                    setBackgroundColor(Color.parseColor("#e8e8e8"))
                } else setBackgroundColor(Color.TRANSPARENT)
                // The listener is replaced on every bind, so a tick updates this row's FileEntity
                // rather than the item the recycled view showed before; the tick is set from the
                // item while no listener is attached.
                cbChoice.setOnCheckedChangeListener(null)
                cbChoice.isChecked = item.is_required == true
                cbChoice.setOnCheckedChangeListener {
                    _, isChecked ->
                    item.is_required = isChecked
                }
            }
        }
    }
}
