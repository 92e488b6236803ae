/*
 * Shows one upload history record as two labelled lines, the customer name and the customer ID,
 * with labels taken from the current locale.
 */
package ntb.mafc.mobile.holder

import android.annotation.SuppressLint
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import ntb.mafc.mobile.R
import ntb.mafc.mobile.entity.HistoryEntity
import ntb.mafc.mobile.manager.MainApplication

class HolderUploadHistory(itemView: View) : RecyclerView.ViewHolder(itemView) {

    @SuppressLint("SetTextI18n")
    fun bindData(item: HistoryEntity?) {
        val txtCustomerName = itemView.findViewById<TextView>(R.id.txtCustomerName)
        // With a null item the labels still show, followed by the text "null", since Kotlin string
        // templates print null as is.
        txtCustomerName.text = "${MainApplication.locale.customername} : ${item?.nameCustomer}"

        val txtCustomerID = itemView.findViewById<TextView>(R.id.txtCustomerID)
        txtCustomerID.text = "${MainApplication.locale.customerid} : ${item?.idCustomer}"
    }

}
