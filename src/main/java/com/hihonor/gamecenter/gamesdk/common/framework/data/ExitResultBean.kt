/*
 * A Parcelable of one Int holding the exit dialog's choice; within 0 to 3, an odd code exits, e.g.
 * 3 exits and 2 stays.
 */
package com.hihonor.gamecenter.gamesdk.common.framework.data

import android.os.Parcel
import android.os.Parcelable

/**
 * Answer to server_show_game_exit_dialog: 0 and 2 stay in the game, 1 and 3 exit.
 */
data class ExitResultBean(
    val code: Int = 0
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(code)
    }

    class Creator : Parcelable.Creator<ExitResultBean> {
        @Suppress("DEPRECATION")
        override fun createFromParcel(parcel: Parcel): ExitResultBean {
            // Reads the single Int that writeToParcel wrote; a bean built with the default carries
            // 0, which stays in the game.
            return ExitResultBean(
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<ExitResultBean?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ExitResultBean> = Creator()
    }
}
