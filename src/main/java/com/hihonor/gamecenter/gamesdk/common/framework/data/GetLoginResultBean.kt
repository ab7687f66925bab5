/*
 * Moves the four login strings through a Parcel, which stores values in sequence with no names, so
 * writeToParcel and the Creator must list the fields in the same order.
 */
package com.hihonor.gamecenter.gamesdk.common.framework.data

import android.os.Parcel
import android.os.Parcelable

/**
 * Body of client_login_honor_account / client_open_honor_account (the channel) and their answer (the account sign-in result).
 */
data class GetLoginResultBean(
    val channelName: String = "",
    val openId: String = "",
    val authorizationCode: String = "",
    val loginType: String = ""
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(channelName)
        out.writeString(openId)
        out.writeString(authorizationCode)
        out.writeString(loginType)
    }

    class Creator : Parcelable.Creator<GetLoginResultBean> {
        @Suppress("DEPRECATION")
        override fun createFromParcel(parcel: Parcel): GetLoginResultBean {
            // Reads channelName, openId, authorizationCode and loginType in the order they were
            // written; a null string read back becomes empty, so the bean never holds null.
            return GetLoginResultBean(
                parcel.readString() ?: "",
                parcel.readString() ?: "",
                parcel.readString() ?: "",
                parcel.readString() ?: ""
            )
        }

        override fun newArray(size: Int): Array<GetLoginResultBean?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GetLoginResultBean> = Creator()
    }
}
