/*
 * Gson model for one status row whose JSON keys contain spaces, so each field is bound through
 * SerializedName. Every field starts as an empty string, which stays if the key is missing, but
 * becomes null if the JSON value is null.
 */
package ntb.mafc.mobile.entity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

 class Content {

    @SerializedName("ID F1")
    @Expose
    var IDF1: String? = ""

    @SerializedName("Status")
    @Expose
    var status: String? = ""

    @SerializedName("Cancel")
    @Expose
    var cancel: String? = ""

    @SerializedName("Reason")
    @Expose
    var reason: String? = ""

    @SerializedName("Customer Name")
    @Expose
    var customerName: String? = ""

    @SerializedName("DE Time")
    @Expose
    var DETime: String? = ""

}
