/*
 * Award center summary holding a coin amount (JSON "money") and a nullable benefit list (JSON
 * "list"), made parcelable field by field.
 */
package com.elnenex.sandbox.business.exchange.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ExchangeAwardInfo(
    @SerializedName("money")
    var coin: Long,
    @SerializedName("list")
    var gameBenefitList: List<GameBenefit>?
) :
    Parcelable {
    /**
     * Reads in the same order writeToParcel writes: the long first, then the typed list. Changing
     * one order without the other corrupts the read.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.createTypedArrayList(GameBenefit)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(coin)
        parcel.writeTypedList(gameBenefitList)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ExchangeAwardInfo> {
        override fun createFromParcel(parcel: Parcel): ExchangeAwardInfo {
            return ExchangeAwardInfo(parcel)
        }

        override fun newArray(size: Int): Array<ExchangeAwardInfo?> {
            return arrayOfNulls(size)
        }
    }
}
