/*
 * Fills one Content record into a RecyclerView row as five "label : value" lines, with labels read
 * from MainApplication.getLocale() on each bind.
 */
package ntb.mafc.mobile.holder

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import ntb.mafc.mobile.R
import ntb.mafc.mobile.entity.Content
import ntb.mafc.mobile.manager.MainApplication

class HolderAppstatus(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bindData(item: Content?){
        // A missing or literal "null" IDF1 is shown as empty
        if (item?.IDF1 == null || item?.IDF1 == "null") {
            // The blank is stored back on the item, so other code reading IDF1 afterwards gets ""
            // rather than null or "null".
            item?.IDF1 = ""
        }
        // Only IDF1 gets this cleanup. A null item, or null customerName, reason, DETime or
        // status, still prints as "null".
        itemView.findViewById<TextView>(R.id.txtIDF1).text = "${MainApplication.getLocale().idf1} : ${item?.IDF1}"
        itemView.findViewById<TextView>(R.id.txtCustomerName).text = "${MainApplication.getLocale().customername} : ${item?.customerName}"
        itemView.findViewById<TextView>(R.id.txtReason).text = "${MainApplication.getLocale().reason} : ${item?.reason}"
        itemView.findViewById<TextView>(R.id.txtDate).text = "${MainApplication.getLocale().date} : ${item?.DETime}"
        itemView.findViewById<TextView>(R.id.txtStatus).text = "${MainApplication.getLocale().status} : ${item?.status}"
    }
}
