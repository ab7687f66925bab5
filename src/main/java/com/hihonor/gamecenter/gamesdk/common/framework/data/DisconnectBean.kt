/*
 * Parcelable wrapping a single flag that tells whether a disconnect came from a timeout, passed
 * through CREATOR.
 */
package com.hihonor.gamecenter.gamesdk.common.framework.data

import android.os.Parcel
import android.os.Parcelable

data class DisconnectBean constructor(
    val timeout: Boolean = false
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // The Boolean is sent as 1 or 0. The reader treats any nonzero Int as true, so both values
        // survive the round trip.
        out.writeInt(if (timeout) 1 else 0)
    }

    class Creator : Parcelable.Creator<DisconnectBean> {
        override fun createFromParcel(parcel: Parcel): DisconnectBean {
            return DisconnectBean(parcel.readInt() != 0)
        }

        override fun newArray(size: Int): Array<DisconnectBean?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DisconnectBean> = DisconnectBean.Creator()
    }
}
