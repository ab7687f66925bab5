/*
 * Carries a download request through a Parcel as three strings, the state word, the address and
 * the package name, written and read in that order.
 */
package com.hihonor.gamecenter.gamesdk.common.framework.data

import android.os.Parcel
import android.os.Parcelable

/**
 * Asks the SDK to start ("download_start") or cancel ("download_cancel") a download.
 */
data class StartDownloadBean(
    val downLoadState: String = "",
    val url: String = "",
    val packageName: String = ""
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // downLoadState is free text; nothing here limits it to the two words named above, and any
        // null string read back becomes empty.
        out.writeString(downLoadState)
        out.writeString(url)
        out.writeString(packageName)
    }

    class Creator : Parcelable.Creator<StartDownloadBean> {
        @Suppress("DEPRECATION")
        override fun createFromParcel(parcel: Parcel): StartDownloadBean {
            return StartDownloadBean(
                parcel.readString() ?: "",
                parcel.readString() ?: "",
                parcel.readString() ?: ""
            )
        }

        override fun newArray(size: Int): Array<StartDownloadBean?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StartDownloadBean> = Creator()
    }
}
