/*
 * Carries one text through a Parcel.
 */
package com.hihonor.gamecenter.gamesdk.common.framework.data

import android.os.Parcel
import android.os.Parcelable

/**
 * A message body or answer that is one text.
 */
data class MessageStringBean(
    val message: String = ""
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(message)
    }

    class Creator : Parcelable.Creator<MessageStringBean> {
        @Suppress("DEPRECATION")
        override fun createFromParcel(parcel: Parcel): MessageStringBean {
            // The single string written by writeToParcel is read back; if it was null it becomes
            // empty, so message is never null after unparcelling, only possibly empty.
            return MessageStringBean(
                parcel.readString() ?: ""
            )
        }

        override fun newArray(size: Int): Array<MessageStringBean?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MessageStringBean> = Creator()
    }
}
