/*
 * Carries one download's progress snapshot across process boundaries as a Parcelable.
 * writeToParcel and InfoCreator.createFromParcel handle the ten fields in the same order, so the
 * two must always change together. Equality and hashing use only the identity and progress fields.
 * toString prints a short summary built around versionKey and leaves out appName, totalSize and
 * extraInfo.
 */
package com.hihonor.gamecenter.externalservice.downloader

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils

class ExDownloadInfoTransfer(
    private val appName: String = "",
    val pkgName: String = "",
    private val versionCode: Int = 0,
    val progress: Int = 0,
    val state: Int = 0,
    private val totalSize: Long = 0,
    private val curSize: Long = 0,
    private val speed: Float = 0f,
    private val errorCode: String = "",
    private val extraInfo: String? = null
) : Parcelable {
    /**
     * Recomputed on each access; for example, pkgName "a.b" with versionCode 3 gives "a.b_3".
     */
    val versionKey: String
        get() = "${pkgName}_$versionCode"

    /**
     * curSize, speed, errorCode and extraInfo are ignored, so two snapshots that differ only in
     * those fields are equal. An object of any other type falls back to identity comparison.
     */
    override fun equals(other: Any?): Boolean {
        if (other is ExDownloadInfoTransfer) {
            return TextUtils.equals(appName, other.appName) &&
                    TextUtils.equals(pkgName, other.pkgName) &&
                    versionCode == other.versionCode &&
                    progress == other.progress &&
                    state == other.state &&
                    totalSize == other.totalSize
        }
        return super.equals(other)
    }

    /**
     * Combines exactly the fields that equals compares, so equal objects always share a hash code.
     */
    override fun hashCode(): Int {
        var result = appName.hashCode()
        result = 31 * result + pkgName.hashCode()
        result = 31 * result + versionCode
        result = 31 * result + progress
        result = 31 * result + state
        result = 31 * result + totalSize.hashCode()
        return result
    }

    override fun toString(): String {
        return "ExDownloadInfoTransfer(" +
                "pkgVerName='$versionKey'" +
                ", progress=$progress" +
                ", state=$state" +
                ", speed=$speed " +
                ",errorCode=$errorCode " +
                ",curSize=$curSize" +
                ")"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(appName)
        parcel.writeString(pkgName)
        parcel.writeInt(versionCode)
        parcel.writeInt(progress)
        parcel.writeInt(state)
        parcel.writeLong(totalSize)
        parcel.writeLong(curSize)
        parcel.writeFloat(speed)
        parcel.writeString(errorCode)
        parcel.writeString(extraInfo)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ExDownloadInfoTransfer> = InfoCreator()
    }

    class InfoCreator : Parcelable.Creator<ExDownloadInfoTransfer> {
        override fun createFromParcel(parcel: Parcel): ExDownloadInfoTransfer {
            // The three non-null strings are asserted with !!, so a parcel holding null for
            // appName, pkgName or errorCode throws here; only extraInfo may be null.
            return ExDownloadInfoTransfer(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readLong(),
                parcel.readLong(),
                parcel.readFloat(),
                parcel.readString()!!,
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<ExDownloadInfoTransfer?> {
            return arrayOfNulls(size)
        }
    }
}
