/*
 * Carries a player's role data through a Parcel: six strings and one Int level, in constructor
 * order on both write and read.
 */
package com.hihonor.gamecenter.gamesdk.common.framework.data

import android.os.Parcel
import android.os.Parcelable

/**
 * Body of server_report_game_info: the player's role.
 */
data class UserGameInfoBean(
    val roleId: String = "",
    val roleName: String = "",
    val roleLevel: Int = 0,
    val serverId: String = "",
    val serverName: String = "",
    val vipLevel: String = "",
    val extInfo: String = ""
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(roleId)
        out.writeString(roleName)
        // roleLevel is the only Int, third in the sequence; vipLevel is a string, so the Creator
        // reads String, String, Int and then four Strings.
        out.writeInt(roleLevel)
        out.writeString(serverId)
        out.writeString(serverName)
        out.writeString(vipLevel)
        out.writeString(extInfo)
    }

    class Creator : Parcelable.Creator<UserGameInfoBean> {
        @Suppress("DEPRECATION")
        override fun createFromParcel(parcel: Parcel): UserGameInfoBean {
            // Null strings become empty; roleLevel comes back as written, so zero or negative
            // levels pass through unchanged.
            return UserGameInfoBean(
                parcel.readString() ?: "",
                parcel.readString() ?: "",
                parcel.readInt(),
                parcel.readString() ?: "",
                parcel.readString() ?: "",
                parcel.readString() ?: "",
                parcel.readString() ?: ""
            )
        }

        override fun newArray(size: Int): Array<UserGameInfoBean?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UserGameInfoBean> = Creator()
    }
}
