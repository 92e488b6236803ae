/*
 * Shows one DeferUploadedEntity in a RecyclerView row: the customer name on its own, then customer
 * ID, last time and reason as locale-labelled lines.
 */
package ntb.mafc.mobile.holder

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import ntb.mafc.mobile.R
import ntb.mafc.mobile.entity.DeferUploadedEntity
import ntb.mafc.mobile.manager.MainApplication

class HolderDeferUploadedEntity(itemView: View, context: Context?) : RecyclerView.ViewHolder(itemView){

    val context = context

    /**
     * The item parameter is non-nullable, so the fields are read without safe calls. A field that
     * holds null still prints as "null" through the template.
     */
    fun bindData(context: Context?, item: DeferUploadedEntity){
        // The name is set bare, without a locale label, unlike the three lines below it.
        itemView.findViewById<TextView>(R.id.txtCustomerName).text = item.customer_name
        itemView.findViewById<TextView>(R.id.txtCustomerID).text = "${MainApplication.getLocale().customerid} : ${item.customer_id}"
        itemView.findViewById<TextView>(R.id.txtDate).text = "${MainApplication.getLocale().date} : ${item.last_time}"
        itemView.findViewById<TextView>(R.id.txtReason).text = "${MainApplication.getLocale().reason} : ${item.reason}"
    }

}
