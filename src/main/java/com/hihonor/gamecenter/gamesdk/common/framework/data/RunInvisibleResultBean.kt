/*
 * Returns one finish-all flag through a Parcel, stored as an Int.
 */
package com.hihonor.gamecenter.gamesdk.common.framework.data

import android.os.Parcel
import android.os.Parcelable

/**
 * Answer to server_run_background_invisible.
 */
data class RunInvisibleResultBean(
    val isFinishAll: Boolean = false
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // true goes as 1 and false as 0; the Creator reads any non-zero value as true, so a bean
        // written here comes back equal to itself.
        out.writeInt(if (isFinishAll) 1 else 0)
    }

    class Creator : Parcelable.Creator<RunInvisibleResultBean> {
        @Suppress("DEPRECATION")
        override fun createFromParcel(parcel: Parcel): RunInvisibleResultBean {
            return RunInvisibleResultBean(
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<RunInvisibleResultBean?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RunInvisibleResultBean> = Creator()
    }
}
