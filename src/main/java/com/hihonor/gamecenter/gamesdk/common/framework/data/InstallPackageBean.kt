/*
 * Carries a file path and one flag through a Parcel, the string first and the flag as an Int after
 * it.
 */
package com.hihonor.gamecenter.gamesdk.common.framework.data

import android.os.Parcel
import android.os.Parcelable

/**
 * Body of client_install_package_normal.
 */
data class InstallPackageBean(
    val filePath: String = "",
    val isHonorService: Boolean = false
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(filePath)
        out.writeInt(if (isHonorService) 1 else 0)
    }

    class Creator : Parcelable.Creator<InstallPackageBean> {
        @Suppress("DEPRECATION")
        override fun createFromParcel(parcel: Parcel): InstallPackageBean {
            // A null path becomes empty, so filePath is never null here but may be empty; any
            // non-zero Int comes back as isHonorService true.
            return InstallPackageBean(
                parcel.readString() ?: "",
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<InstallPackageBean?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<InstallPackageBean> = Creator()
    }
}
