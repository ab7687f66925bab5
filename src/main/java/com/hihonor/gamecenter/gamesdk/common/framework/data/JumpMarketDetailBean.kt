/*
 * Describes one jump target in a Parcel: the kind, a package name, two flags and a deep-link
 * address. jumpResource and url are computed aliases of type and deepLinkUrl, so only the five
 * constructor fields are written and read.
 */
package com.hihonor.gamecenter.gamesdk.common.framework.data

import android.os.Parcel
import android.os.Parcelable

/**
 * Where the SDK jumps to: [type] is "jump_resource_app_market", "jump_resource_game_center" or "jump_resource_open_browser".
 */
data class JumpMarketDetailBean(
    val type: String = "",
    val packageName: String = "",
    val isAutoDownload: Boolean = false,
    val jumpByDeeplink: Boolean = false,
    val deepLinkUrl: String = ""
) : Parcelable {
    /**
     * Returns type on each access; nothing extra is stored or parcelled for it.
     */
    val jumpResource: String
        get() = type

    val url: String
        get() = deepLinkUrl

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(type)
        out.writeString(packageName)
        // The flags go as 1 or 0 between the strings, so the parcel holds String, String, Int,
        // Int, String and the Creator reads that same sequence.
        out.writeInt(if (isAutoDownload) 1 else 0)
        out.writeInt(if (jumpByDeeplink) 1 else 0)
        out.writeString(deepLinkUrl)
    }

    class Creator : Parcelable.Creator<JumpMarketDetailBean> {
        @Suppress("DEPRECATION")
        override fun createFromParcel(parcel: Parcel): JumpMarketDetailBean {
            return JumpMarketDetailBean(
                parcel.readString() ?: "",
                parcel.readString() ?: "",
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readString() ?: ""
            )
        }

        override fun newArray(size: Int): Array<JumpMarketDetailBean?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<JumpMarketDetailBean> = Creator()
    }
}
