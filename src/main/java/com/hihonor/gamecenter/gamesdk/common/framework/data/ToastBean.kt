/*
 * Carries the one text of a toast through a Parcel.
 */
package com.hihonor.gamecenter.gamesdk.common.framework.data

import android.os.Parcel
import android.os.Parcelable

/**
 * Body of client_show_toast.
 */
data class ToastBean(
    val message: String = ""
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // Only message is written; the Creator reads that one string back and turns null into
        // empty, so a toast bean never holds null text.
        out.writeString(message)
    }

    class Creator : Parcelable.Creator<ToastBean> {
        @Suppress("DEPRECATION")
        override fun createFromParcel(parcel: Parcel): ToastBean {
            return ToastBean(
                parcel.readString() ?: ""
            )
        }

        override fun newArray(size: Int): Array<ToastBean?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ToastBean> = Creator()
    }
}
