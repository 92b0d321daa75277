/*
 * Exchange order with its JSON keys mapped by SerializedName. It carries the id, order number,
 * quantity, SKU, price, trade time, recipient contact fields and a code name and value, and is
 * made parcelable field by field.
 */
package com.elnenex.sandbox.business.exchange.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ExchangeOrder(
    @SerializedName("id")
    val id: Int,
    @SerializedName("order_no")
    val order_no: String?,
    @SerializedName("quantity") //兑换次数
    val quantity: Int,
    @SerializedName("sku")
    val sku: SkuInfo?, //奖品信息
    @SerializedName("total_price") //需要兑换码数量
    val total_price: Int,
    @SerializedName("trade_time") //兑换时间
    val trade_time: Long,
    @SerializedName("consignee_name") //兑换者名称
    val consignee_name: String?,
    @SerializedName("shipping_address")
    val shipping_address: String?,
    @SerializedName("phone_number") //兑换者电话
    val phone_number: String?,
    @SerializedName("qq_number")
    val qq_number: String?,

    @SerializedName("code_name")
    val code_name: String?,
    @SerializedName("code_value")
    val code_value: String?
) : Parcelable {
    /**
     * Reads the twelve fields in exactly the order writeToParcel writes them. Adding, removing or
     * reordering a field needs the same change in both places, or later reads shift and yield
     * wrong values.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readParcelable(SkuInfo::class.java.classLoader),
        parcel.readInt(),
        parcel.readLong(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(order_no)
        parcel.writeInt(quantity)
        // The flags are passed through to the nested SkuInfo.
        parcel.writeParcelable(sku, flags)
        parcel.writeInt(total_price)
        // trade_time is written as a long to match the readLong in the constructor.
        parcel.writeLong(trade_time)
        parcel.writeString(consignee_name)
        parcel.writeString(shipping_address)
        parcel.writeString(phone_number)
        parcel.writeString(qq_number)
        parcel.writeString(code_name)
        parcel.writeString(code_value)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ExchangeOrder> {
        override fun createFromParcel(parcel: Parcel): ExchangeOrder {
            return ExchangeOrder(parcel)
        }

        override fun newArray(size: Int): Array<ExchangeOrder?> {
            return arrayOfNulls(size)
        }
    }


}
