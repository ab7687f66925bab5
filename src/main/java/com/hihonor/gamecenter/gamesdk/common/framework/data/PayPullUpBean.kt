/*
 * Carries one product to be paid for through a Parcel: three strings and the price as a Long.
 */
package com.hihonor.gamecenter.gamesdk.common.framework.data

import android.os.Parcel
import android.os.Parcelable

/**
 * Body of server_notice_pay_pull_up: the product being paid.
 */
data class PayPullUpBean(
    val productId: String = "",
    val productName: String = "",
    val price: Long = 0L,
    val bizOrderNo: String = ""
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(productId)
        out.writeString(productName)
        // price is written as a 64-bit Long, so the Creator must read it with readLong; reading it
        // as an Int would misplace bizOrderNo and leave the price wrong.
        out.writeLong(price)
        out.writeString(bizOrderNo)
    }

    class Creator : Parcelable.Creator<PayPullUpBean> {
        @Suppress("DEPRECATION")
        override fun createFromParcel(parcel: Parcel): PayPullUpBean {
            // Null strings become empty; the price comes back as the same Long.
            return PayPullUpBean(
                parcel.readString() ?: "",
                parcel.readString() ?: "",
                parcel.readLong(),
                parcel.readString() ?: ""
            )
        }

        override fun newArray(size: Int): Array<PayPullUpBean?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PayPullUpBean> = Creator()
    }
}
