/*
 * Carries the game's init settings through a Parcel: two id strings, three flags stored as Ints
 * and one extra string, in one fixed order shared by writeToParcel and the Creator.
 */
package com.hihonor.gamecenter.gamesdk.common.framework.data

import android.os.Parcel
import android.os.Parcelable

/**
 * Body of server_init: the game's init parameters.
 */
data class InitParamsFallbackBean(
    val appId: String = "",
    val cpId: String = "",
    val isNeedProfile: Boolean = false,
    val isUserClickInit: Boolean = false,
    val isAutoLogin: Boolean = true,
    val extraInfo: String = ""
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(appId)
        out.writeString(cpId)
        // The flags go as 1 or 0 in the order isNeedProfile, isUserClickInit, isAutoLogin;
        // swapping two of these lines without the reads would silently swap two settings.
        out.writeInt(if (isNeedProfile) 1 else 0)
        out.writeInt(if (isUserClickInit) 1 else 0)
        out.writeInt(if (isAutoLogin) 1 else 0)
        out.writeString(extraInfo)
    }

    class Creator : Parcelable.Creator<InitParamsFallbackBean> {
        @Suppress("DEPRECATION")
        override fun createFromParcel(parcel: Parcel): InitParamsFallbackBean {
            // isAutoLogin read here follows what was written, so a sent 0 gives false even though
            // the constructor default is true.
            return InitParamsFallbackBean(
                parcel.readString() ?: "",
                parcel.readString() ?: "",
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readString() ?: ""
            )
        }

        override fun newArray(size: Int): Array<InitParamsFallbackBean?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<InitParamsFallbackBean> = Creator()
    }
}
