/*
 * Parcelable record of a status, a management ID, customer name and ID, an idf1 value and a
 * message, all null until set. writeToParcel and the Parcel constructor must handle the six fields
 * in the same order. management_id is a nullable Long, so it goes through writeValue and readValue
 * to keep a null intact.
 */
package ntb.mafc.mobile.entity

import android.os.Parcel
import android.os.Parcelable

class Defer() : Parcelable {
    constructor(parcel: Parcel) : this() {
        status = parcel.readString()
        management_id = parcel.readValue(Long::class.java.classLoader) as? Long
        idf1 = parcel.readString()
        customer_name = parcel.readString()
        customer_id = parcel.readString()
        msg = parcel.readString()
    }

    var status: String? = null
    var management_id: Long? = null
    var idf1: String? = null
    var customer_name: String? = null
    var customer_id: String? = null
    var msg: String? = null

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(status)
        parcel.writeValue(management_id)
        parcel.writeString(idf1)
        parcel.writeString(customer_name)
        parcel.writeString(customer_id)
        parcel.writeString(msg)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android uses this CREATOR to rebuild a Defer from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<Defer> {
        override fun createFromParcel(parcel: Parcel): Defer {
            return Defer(parcel)
        }

        override fun newArray(size: Int): Array<Defer?> {
            return arrayOfNulls(size)
        }
    }
}
