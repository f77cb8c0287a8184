/*
 * Static data item with an id, name, duration, city and price that Gson reads from JSON and
 * Android can pass as a Parcelable. writeToParcel and the Parcel constructor must handle the same
 * five fields in the same order, or the values land in the wrong fields.
 */
package com.fentavex.domain.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GetStaticDataResponse() : Parcelable {

    @Expose
    @SerializedName("id")
    var id: Int? = null

    @Expose
    @SerializedName("name")
    var name: String? = null

    @Expose
    @SerializedName("duration")
    var duration: Int? = null

    @Expose
    @SerializedName("city")
    var city: String? = null

    /**
     * Unlike the other fields, price carries no Gson annotations.
     */
    var price: Int? = 0

     constructor(parcel: Parcel) : this() {
        // writeValue and readValue keep nulls, so an unset id round-trips as null through as? Int.
        id = parcel.readValue(Int::class.java.classLoader) as? Int
        name = parcel.readString()
        duration = parcel.readValue(Int::class.java.classLoader) as? Int
        city = parcel.readString()
        // Read last, matching the write order in writeToParcel.
        price= parcel.readValue(Int::class.java.classLoader) as? Int
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(id)
        parcel.writeString(name)
        parcel.writeValue(duration)
        parcel.writeString(city)
        parcel.writeValue(price)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<GetStaticDataResponse> {
        override fun createFromParcel(parcel: Parcel): GetStaticDataResponse = GetStaticDataResponse(parcel)
        override fun newArray(size: Int): Array<GetStaticDataResponse?> = arrayOfNulls(size)
    }
}
