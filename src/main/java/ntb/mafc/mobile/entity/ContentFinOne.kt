/*
 * Gson model for one status row bound to snake_case JSON keys. Each field starts as an empty
 * string, so a key missing from the response leaves it empty rather than null. Only
 * reason_needaddinfo_qde is declared nullable.
 */
package ntb.mafc.mobile.entity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ContentFinOne {

    @SerializedName("id_f1")
    @Expose
    var id_f1: String = ""

    @SerializedName("last_cas_status")
    @Expose
    var last_cas_status: String = ""

    @SerializedName("reason_needaddinfo_qde")
    @Expose
    var reason_needaddinfo_qde: String? = ""

    @SerializedName("client_name")
    @Expose
    var client_name: String = ""

    @SerializedName("client_id")
    @Expose
    var client_id: String = ""

    @SerializedName("qde_starting_time")
    @Expose
    var qde_starting_time: String = ""

    @SerializedName("last_update_time")
    @Expose
    var last_update_time: String = ""

}
