/*
 * Holds a four-level address as strings, formats it as space-separated text, and moves it through
 * an Android Parcel by writing and reading the fields in one fixed order.
 */
package com.elnenex.sandbox.business.area.model

import android.os.Parcel
import android.os.Parcelable
import com.elnenex.sandbox.business.model.IGsonBean

data class AreaInfo(
    val province: String,
    val city: String,
    val district: String,
    val townShip: String
) : Parcelable, IGsonBean {
    /**
     * Reads the fields in the order writeToParcel writes them; a null read becomes an empty
     * string.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: ""
    )

    fun formatText(): String {
        return StringBuilder().apply {
            // An empty township is left out so no trailing space remains: "P", "C", "D", "" gives
            // "P C D".
            if (townShip.isEmpty())
                append(province)
                    .append(' ')
                    .append(city)
                    .append(' ')
                    .append(district)
            else
                append(province)
                    .append(' ')
                    .append(city)
                    .append(' ')
                    .append(district)
                    .append(' ')
                    .append(townShip)
        }.toString()
    }

    /**
     * Changing this order requires the same change in the Parcel constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(province)
        parcel.writeString(city)
        parcel.writeString(district)
        parcel.writeString(townShip)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AreaInfo> {
        override fun createFromParcel(parcel: Parcel): AreaInfo {
            return AreaInfo(parcel)
        }

        override fun newArray(size: Int): Array<AreaInfo?> {
            return arrayOfNulls(size)
        }
    }
}
