/*
 * Carries a payment outcome through a Parcel: product id, an Int result code, its message and the
 * order number, in constructor order.
 */
package com.hihonor.gamecenter.gamesdk.common.framework.data

import android.os.Parcel
import android.os.Parcelable

/**
 * Body of server_notice_pay_finish: the pay result code and message.
 */
data class NoticePayFinishBean(
    val productId: String = "",
    val resultCode: Int = 0,
    val resultMessage: String = "",
    val bizOrderNo: String = ""
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(productId)
        // resultCode sits between two strings; the Creator reads String, Int, String, String, so
        // moving this line shifts resultMessage and bizOrderNo.
        out.writeInt(resultCode)
        out.writeString(resultMessage)
        out.writeString(bizOrderNo)
    }

    class Creator : Parcelable.Creator<NoticePayFinishBean> {
        @Suppress("DEPRECATION")
        override fun createFromParcel(parcel: Parcel): NoticePayFinishBean {
            // Null strings become empty; resultCode is kept exactly as written.
            return NoticePayFinishBean(
                parcel.readString() ?: "",
                parcel.readInt(),
                parcel.readString() ?: "",
                parcel.readString() ?: ""
            )
        }

        override fun newArray(size: Int): Array<NoticePayFinishBean?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NoticePayFinishBean> = Creator()
    }
}
