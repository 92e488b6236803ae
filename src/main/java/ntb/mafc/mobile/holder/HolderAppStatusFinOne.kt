/*
 * Binds one ContentFinOne record into a RecyclerView row as six "label : value" lines. Each label
 * comes from MainApplication.getLocale() at bind time, so the row follows whichever locale is
 * current when it is bound.
 */
package ntb.mafc.mobile.holder

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import ntb.mafc.mobile.R
import ntb.mafc.mobile.entity.ContentFinOne
import ntb.mafc.mobile.manager.MainApplication

class HolderAppStatusFinOne(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bindData(item: ContentFinOne?){
        // A missing or literal "null" update time is shown as empty
        if (item?.last_update_time == null || item?.last_update_time == "null") {
            // The blank is written back into the item itself, so later reads of last_update_time
            // also see "". For example, a value of "null" renders as "<endtime label> : ".
            item?.last_update_time = ""
        }
        // Only last_update_time is cleaned. A null item or any other null field is still rendered
        // by the string template as the text "null", as in "<idf1 label> : null".
        itemView.findViewById<TextView>(R.id.txtIDF1).text = "${MainApplication.getLocale().idf1} : ${item?.id_f1}"
        itemView.findViewById<TextView>(R.id.txtLastUpdate).text = "${MainApplication.getLocale().endtime} : ${item?.last_update_time}"
        itemView.findViewById<TextView>(R.id.txtLastCasStatus).text = "${MainApplication.getLocale().status} : ${item?.last_cas_status}"
        itemView.findViewById<TextView>(R.id.txtClientName).text = "${MainApplication.getLocale().customername} : ${item?.client_name}"
        itemView.findViewById<TextView>(R.id.txtClientID).text = "${MainApplication.getLocale().customerid} : ${item?.client_id}"
        itemView.findViewById<TextView>(R.id.txtReason).text = "${MainApplication.getLocale().reason} : ${item?.reason_needaddinfo_qde}"
    }
}
