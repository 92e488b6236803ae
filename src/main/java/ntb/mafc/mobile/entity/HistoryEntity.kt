/*
 * Holds a customer's name and ID number, filled from JSON by Gson using the serialized key names.
 */
package ntb.mafc.mobile.entity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class HistoryEntity {
    @Expose
    @SerializedName("cus_name")
    var nameCustomer: String? = null

    @Expose
    @SerializedName("cus_id_number")
    var idCustomer: String? = null
}
