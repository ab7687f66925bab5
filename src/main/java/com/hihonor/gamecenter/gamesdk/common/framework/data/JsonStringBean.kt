/*
 * Lets JSON text travel in a Parcel as two strings, a kind and the text itself; the JSON is
 * neither checked nor parsed here.
 */
package com.hihonor.gamecenter.gamesdk.common.framework.data

import android.os.Parcel
import android.os.Parcelable

/**
 * A body or answer carried as JSON text; [type] names what the JSON holds (often the action).
 */
data class JsonStringBean(
    val type: String = "",
    val jsonData: String = ""
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(type)
        out.writeString(jsonData)
    }

    class Creator : Parcelable.Creator<JsonStringBean> {
        @Suppress("DEPRECATION")
        override fun createFromParcel(parcel: Parcel): JsonStringBean {
            // Read in write order, type then jsonData; null becomes empty, and an empty jsonData
            // passed to JsonUtil.jsonToBean gives null rather than an exception.
            return JsonStringBean(
                parcel.readString() ?: "",
                parcel.readString() ?: ""
            )
        }

        override fun newArray(size: Int): Array<JsonStringBean?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<JsonStringBean> = Creator()
    }
}
