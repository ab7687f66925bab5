/*
 * Carries one heartbeat type code through a Parcel as a single Int.
 */
package com.hihonor.gamecenter.gamesdk.common.framework.data

import android.os.Parcel
import android.os.Parcelable

/**
 * Body of server_heartbeat: 1 and 3 are heart-ups, 2 is invalid.
 */
data class HeartBeatCallbackBean(
    val type: Int = 0
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // The Int goes through as written, with no check of its range, so a code outside the ones
        // named above still arrives unchanged and the Creator reads it back the same way.
        out.writeInt(type)
    }

    class Creator : Parcelable.Creator<HeartBeatCallbackBean> {
        @Suppress("DEPRECATION")
        override fun createFromParcel(parcel: Parcel): HeartBeatCallbackBean {
            return HeartBeatCallbackBean(
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<HeartBeatCallbackBean?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<HeartBeatCallbackBean> = Creator()
    }
}
