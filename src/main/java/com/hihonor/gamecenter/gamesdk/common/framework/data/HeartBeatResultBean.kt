/*
 * Carries a login flag and a heartbeat type through a Parcel as two Ints, flag first.
 */
package com.hihonor.gamecenter.gamesdk.common.framework.data

import android.os.Parcel
import android.os.Parcelable

/**
 * Answer to server_heartbeat: whether the account is still logged in, and the heartbeat type.
 */
data class HeartBeatResultBean(
    val isLogin: Boolean = false,
    val type: Int = 0
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // isLogin is stored as 1 for true and 0 for false.
        out.writeInt(if (isLogin) 1 else 0)
        out.writeInt(type)
    }

    class Creator : Parcelable.Creator<HeartBeatResultBean> {
        @Suppress("DEPRECATION")
        override fun createFromParcel(parcel: Parcel): HeartBeatResultBean {
            // Read in write order, flag then type; any non-zero first Int means true, so the 1
            // written for a logged-in account comes back as isLogin true.
            return HeartBeatResultBean(
                parcel.readInt() != 0,
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<HeartBeatResultBean?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<HeartBeatResultBean> = Creator()
    }
}
