/*
 * Carries a dashboard tile's image and title, plus customer and application fields, between
 * Android components as a Parcelable. writeToParcel emits the fifteen fields in a fixed order and
 * the Parcel constructor reads them back in that same order, so adding or reordering a field means
 * changing both together. Nullable Int fields go through writeValue and readValue so that a null
 * survives the trip.
 */
package ntb.mafc.mobile.entity

import android.os.Parcel
import android.os.Parcelable

class DashBoard() : Parcelable {
    constructor(parcel: Parcel) : this() {
        // readValue gives back the boxed value or null, and the safe cast turns anything that is
        // not an Int into null instead of throwing.
        id = parcel.readValue(Int::class.java.classLoader) as? Int
        image = parcel.readValue(Int::class.java.classLoader) as? Int
        title = parcel.readString()
        customer_name = parcel.readString()
        customer_id = parcel.readString()
        status_f1 = parcel.readString()
        app_id = parcel.readString()
        last_time = parcel.readString()
        reason_sgb = parcel.readString()
        reason_mafc = parcel.readString()
        flag = parcel.readString()
        customer_phone = parcel.readString()
        defer_stt = parcel.readValue(Int::class.java.classLoader) as? Int
        sl = parcel.readValue(Int::class.java.classLoader) as? Int
        tong_notification = parcel.readValue(Int::class.java.classLoader) as? Int
    }


    var id: Int? = 0
    var image: Int? = 0
    var title: String? = ""
    var customer_name: String? = ""
    var customer_id: String? = ""
    var status_f1: String? = ""
    var app_id: String? = ""
    var last_time: String? = ""
    var reason_sgb: String? = ""
    var reason_mafc: String? = ""
    var flag: String? = ""
    var customer_phone: String? = ""
    var defer_stt: Int? = 0
    var sl: Int? = 0
    var tong_notification: Int? = 0

    /**
     * Builds a tile with only an image and a title; every other field keeps its default of 0 or an
     * empty string.
     */
    constructor(image: Int, title: String) : this() {
        this.image = image
        this.title = title
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(id)
        parcel.writeValue(image)
        parcel.writeString(title)
        parcel.writeString(customer_name)
        parcel.writeString(customer_id)
        parcel.writeString(status_f1)
        parcel.writeString(app_id)
        parcel.writeString(last_time)
        parcel.writeString(reason_sgb)
        parcel.writeString(reason_mafc)
        parcel.writeString(flag)
        parcel.writeString(customer_phone)
        parcel.writeValue(defer_stt)
        parcel.writeValue(sl)
        parcel.writeValue(tong_notification)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up this CREATOR to rebuild instances from a Parcel and to allocate arrays of
     * them.
     */
    companion object CREATOR : Parcelable.Creator<DashBoard> {
        override fun createFromParcel(parcel: Parcel): DashBoard {
            return DashBoard(parcel)
        }

        override fun newArray(size: Int): Array<DashBoard?> {
            return arrayOfNulls(size)
        }
    }
}
