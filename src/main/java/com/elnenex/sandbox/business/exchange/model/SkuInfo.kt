/*
 * Gson-mapped SKU model that Android can pass in a Parcel. The secondary constructor reads fields
 * back in the exact order writeToParcel writes them, and CREATOR rebuilds instances through that
 * constructor.
 */
package com.elnenex.sandbox.business.exchange.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.elnenex.sandbox.business.model.ImageBean

data class SkuInfo(
    @SerializedName("id") val id: Int,
    @SerializedName("image") val image: ImageBean?,
    @SerializedName("name") val name: String?,
    @SerializedName("price") val price: Int,
    @SerializedName("rule") val rule: String?,
    @SerializedName("award_type") var award_type: String?,
    @SerializedName("game_id") var game_id: Int,
    @SerializedName("game_name") var game_name: String?,
) : Parcelable {

    /**
     * The reads must mirror writeToParcel exactly (id, image, name, price, rule, award_type,
     * game_id, game_name); reordering or adding a field on one side only misaligns every later
     * value.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readParcelable(ImageBean::class.java.classLoader),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        // A null image is written as a null marker, and readParcelable returns null for it, which
        // matches the nullable ImageBean.
        parcel.writeParcelable(image, flags)
        parcel.writeString(name)
        parcel.writeInt(price)
        parcel.writeString(rule)
        parcel.writeString(award_type)
        parcel.writeInt(game_id)
        parcel.writeString(game_name)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Parcelable requires the creator to be reachable as CREATOR, hence the companion's name.
     */
    companion object CREATOR : Parcelable.Creator<SkuInfo> {
        override fun createFromParcel(parcel: Parcel): SkuInfo {
            return SkuInfo(parcel)
        }

        override fun newArray(size: Int): Array<SkuInfo?> {
            return arrayOfNulls(size)
        }
    }
}
