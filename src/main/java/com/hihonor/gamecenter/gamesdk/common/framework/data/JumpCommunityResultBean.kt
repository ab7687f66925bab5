/*
 * Carries one Int error code through a Parcel; a bean built without arguments reads as success,
 * because the default 0 is the success value.
 */
package com.hihonor.gamecenter.gamesdk.common.framework.data

import android.os.Parcel
import android.os.Parcelable

/**
 * Answer to the community jump: 0 is success.
 */
data class JumpCommunityResultBean(
    val errorCode: Int = 0
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // The code is written as is, so any non-zero value reaches the reader intact.
        out.writeInt(errorCode)
    }

    class Creator : Parcelable.Creator<JumpCommunityResultBean> {
        @Suppress("DEPRECATION")
        override fun createFromParcel(parcel: Parcel): JumpCommunityResultBean {
            return JumpCommunityResultBean(
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<JumpCommunityResultBean?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<JumpCommunityResultBean> = Creator()
    }
}
