/*
 * A benefit as the server sends it, read by Gson through the SerializedName keys and passed
 * between screens as a Parcelable.
 */
package com.elnenex.sandbox.business.exchange.model

import android.os.Parcel
import android.os.Parcelable
import com.elnenex.sandbox.business.model.IGsonBean
import com.elnenex.sandbox.business.model.ImageBean
import com.google.gson.annotations.SerializedName

data class GameBenefit(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String?,
    @SerializedName("price") val price: Int,
    @SerializedName("image") val image: ImageBean?,
    @SerializedName("total_likes") val total_likes: Int,
) : IGsonBean, Parcelable {

    /**
     * Reads the fields in exactly the order writeToParcel writes them: id, name, price, image,
     * likes. Changing one side alone shifts every later value.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readParcelable(ImageBean::class.java.classLoader),
        parcel.readInt(),
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeInt(price)
        parcel.writeParcelable(image, flags)
        parcel.writeInt(total_likes)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GameBenefit> {
        override fun createFromParcel(parcel: Parcel): GameBenefit {
            return GameBenefit(parcel)
        }

        override fun newArray(size: Int): Array<GameBenefit?> {
            return arrayOfNulls(size)
        }
    }
}
