/*
 * Carries one notification's fields between Android components by writing them into a Parcel and
 * reading them back. A Parcel stores no field names, so writeToParcel and the Parcel constructor
 * must handle the fields in exactly the same order. CREATOR is the hook the framework calls to
 * rebuild instances and arrays.
 */
package ntb.mafc.mobile.entity

import android.os.Parcel
import android.os.Parcelable

class NotificationEntity() : Parcelable {
    var title: String? = null
    var message: String? = null
    var client_id: String? = null
    var app_id: String? = null
    var date_app_creation: String? = null
    var client_name: String? = null
    var sale_code: String? = null
    var id: Int? = null
    var reason_sgb: String? = null
    var reason_mafc: String? = null
    var last_cas_status: String? = null
    var noti_from: String? = null
    var customer_phone: String? = null
    var is_defer: Int? = null

    constructor(parcel: Parcel) : this() {
        title = parcel.readString()
        message = parcel.readString()
        client_id = parcel.readString()
        app_id = parcel.readString()
        date_app_creation = parcel.readString()
        client_name = parcel.readString()
        sale_code = parcel.readString()
        // id is written with writeValue so that a null survives the round trip. readValue returns
        // it boxed, and the safe cast yields null if the stored value is not an Int.
        id = parcel.readValue(Int::class.java.classLoader) as? Int
        reason_sgb = parcel.readString()
        reason_mafc = parcel.readString()
        last_cas_status = parcel.readString()
        noti_from = parcel.readString()
        customer_phone = parcel.readString()
        is_defer = parcel.readValue(Int::class.java.classLoader) as? Int
    }


    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(message)
        parcel.writeString(client_id)
        parcel.writeString(app_id)
        parcel.writeString(date_app_creation)
        parcel.writeString(client_name)
        parcel.writeString(sale_code)
        // This position must match the readValue for id in the Parcel constructor. Adding a field
        // anywhere else would shift every later read.
        parcel.writeValue(id)
        parcel.writeString(reason_sgb)
        parcel.writeString(reason_mafc)
        parcel.writeString(last_cas_status)
        parcel.writeString(noti_from)
        parcel.writeString(customer_phone)
        parcel.writeValue(is_defer)

    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<NotificationEntity> {
        override fun createFromParcel(parcel: Parcel): NotificationEntity {
            return NotificationEntity(parcel)
        }

        override fun newArray(size: Int): Array<NotificationEntity?> {
            return arrayOfNulls(size)
        }
    }
}
