/*
 * Returns one result text through a Parcel.
 */
package com.hihonor.gamecenter.gamesdk.common.framework.data

import android.os.Parcel
import android.os.Parcelable

/**
 * Answer to server_check_update.
 */
data class VersionResultBean(
    val resultMessage: String = ""
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(resultMessage)
    }

    class Creator : Parcelable.Creator<VersionResultBean> {
        @Suppress("DEPRECATION")
        override fun createFromParcel(parcel: Parcel): VersionResultBean {
            // The single string written by writeToParcel is read back, with null turned into
            // empty, so resultMessage is never null after unparcelling.
            return VersionResultBean(
                parcel.readString() ?: ""
            )
        }

        override fun newArray(size: Int): Array<VersionResultBean?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VersionResultBean> = Creator()
    }
}
