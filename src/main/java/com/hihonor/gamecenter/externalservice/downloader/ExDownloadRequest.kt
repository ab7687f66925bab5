/*
 * Describes a download request sent across processes as a Parcelable. Two requests are equal, and
 * hash alike, when their versionKey (package name plus version code) matches. silent, externalId,
 * externalJson and downloadType never affect identity. versionKey is rebuilt on every access, so
 * equality follows the current pkgName.
 */
package com.hihonor.gamecenter.externalservice.downloader

import android.os.Parcel
import android.os.Parcelable

class ExDownloadRequest(
    var pkgName: String = "",

    private val versionCode: Int = 0,

    var silent: Boolean = false,

    var externalId: String = "",

    var externalJson: String = "",
    private val downloadType: String? = ""
) : Parcelable {
    val versionKey: String
        get() = "${pkgName}_$versionCode"

    override fun equals(other: Any?): Boolean {
        // Only exact ExDownloadRequest instances can compare equal, so null or a subclass gives
        // false.
        if (other?.javaClass != ExDownloadRequest::class.java) {
            return false
        }
        val request = other as ExDownloadRequest
        return this.versionKey == request.versionKey
    }

    override fun hashCode(): Int {
        return versionKey.hashCode()
    }

    override fun toString(): String {
        return "ExDownloadRequest(pkgVerName='$versionKey', downloadType='$downloadType')"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(pkgName)
        dest.writeInt(versionCode)
        // silent is written as 1 or 0, and createFromParcel reads any nonzero int back as true.
        dest.writeInt(if (silent) 1 else 0)
        dest.writeString(externalId)
        dest.writeString(externalJson)
        dest.writeString(downloadType)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ExDownloadRequest> = RequestCreator()
    }

    class RequestCreator : Parcelable.Creator<ExDownloadRequest> {
        /**
         * Fields are read in the order writeToParcel writes them. pkgName, externalId and
         * externalJson must be non-null in the parcel, since !! throws on null.
         */
        override fun createFromParcel(parcel: Parcel): ExDownloadRequest {
            return ExDownloadRequest(
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt() != 0,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<ExDownloadRequest?> {
            return arrayOfNulls(size)
        }
    }
}
