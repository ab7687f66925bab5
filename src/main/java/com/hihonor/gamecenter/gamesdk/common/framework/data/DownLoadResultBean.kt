/*
 * A Parcelable download-state bean, written and read field by field in the order state, progress,
 * filePath. Adding a field means changing writeToParcel and Creator together.
 */
package com.hihonor.gamecenter.gamesdk.common.framework.data

import android.os.Parcel
import android.os.Parcelable

/**
 * Body of server_download_manager: a download's state ("taskStart", "progress", "success", "error", "cancel").
 */
data class DownLoadResultBean(
    val state: String = "",
    val progress: Int = 0,
    val filePath: String = ""
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(state)
        out.writeInt(progress)
        out.writeString(filePath)
    }

    class Creator : Parcelable.Creator<DownLoadResultBean> {
        @Suppress("DEPRECATION")
        override fun createFromParcel(parcel: Parcel): DownLoadResultBean {
            // Null string reads become empty, matching the constructor defaults.
            return DownLoadResultBean(
                parcel.readString() ?: "",
                parcel.readInt(),
                parcel.readString() ?: ""
            )
        }

        override fun newArray(size: Int): Array<DownLoadResultBean?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DownLoadResultBean> = Creator()
    }
}
