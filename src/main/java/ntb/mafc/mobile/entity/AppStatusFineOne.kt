/*
 * Gson model for a status response: a status string plus a list of ContentFinOne rows, both null
 * when absent.
 */
package ntb.mafc.mobile.entity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

 class AppStatusFineOne {

    @SerializedName("status")
    @Expose
    var status: String? = null

    @SerializedName("content")
    @Expose
    var content: List<ContentFinOne>? = null

}
