/*
 * The version answer as a Parcelable, with versionName as a String and versionCode as a Long,
 * written and read in that order.
 */
package com.hihonor.gamecenter.gamesdk.common.framework.data

import android.os.Parcel
import android.os.Parcelable

/**
 * Answer to the core-version query.
 */
data class GetCoreVersionBean(
    val versionName: String = "",
    val versionCode: Long = 0L
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(versionName)
        // writeLong pairs with readLong; an Int on either side would shift every later read.
        out.writeLong(versionCode)
    }

    class Creator : Parcelable.Creator<GetCoreVersionBean> {
        @Suppress("DEPRECATION")
        override fun createFromParcel(parcel: Parcel): GetCoreVersionBean {
            // A null name reads back as empty, the same as the constructor default.
            return GetCoreVersionBean(
                parcel.readString() ?: "",
                parcel.readLong()
            )
        }

        override fun newArray(size: Int): Array<GetCoreVersionBean?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GetCoreVersionBean> = Creator()
    }
}
