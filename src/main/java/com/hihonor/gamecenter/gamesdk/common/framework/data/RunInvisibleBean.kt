/*
 * Carries a finish-all flag and an Int type through a Parcel, the flag as 1 or 0 first and the
 * type after it.
 */
package com.hihonor.gamecenter.gamesdk.common.framework.data

import android.os.Parcel
import android.os.Parcelable

/**
 * Body of server_run_background_invisible.
 */
data class RunInvisibleBean(
    val isFinishAll: Boolean = false,
    val type: Int = 0
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(if (isFinishAll) 1 else 0)
        out.writeInt(type)
    }

    class Creator : Parcelable.Creator<RunInvisibleBean> {
        @Suppress("DEPRECATION")
        override fun createFromParcel(parcel: Parcel): RunInvisibleBean {
            // Read in write order; any non-zero first Int gives isFinishAll true, and type is
            // taken as written.
            return RunInvisibleBean(
                parcel.readInt() != 0,
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<RunInvisibleBean?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RunInvisibleBean> = Creator()
    }
}
