/*
 * Carries the init result through a Parcel: a nested ApiException, five strings, five flags stored
 * as Ints, two Int settings and an optional Long. writeToParcel and the Creator walk the fourteen
 * fields in constructor order.
 */
package com.hihonor.gamecenter.gamesdk.common.framework.data

import android.os.Parcel
import android.os.Parcelable

/**
 * Answer to server_init: its own result in [apiException], the login state and settings.
 */
data class ResultFallbackBean(
    val apiException: ApiException = ApiException.SUCCESS_RESULT,
    val message: String = "",
    val token: String? = null,
    val unionId: String? = null,
    val oaid: String = "",
    val welComeHasFinished: Boolean = false,
    val isFirstInit: Boolean = false,
    val hasNotifyFinished: Boolean = false,
    val isGameUpdateCanceled: Boolean = false,
    val cloudRealNameAuthMode: Int = 0,
    val mode2IsRealName: Boolean = false,
    val remainSeconds: Long? = null,
    val frequency: Int = 0,
    val extendedJsonDataBean: String = ""
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // writeParcelable also stores the class name of apiException, so the reader can find its
        // Creator; flags is passed on unchanged.
        out.writeParcelable(apiException, flags)
        out.writeString(message)
        // token and unionId are nullable and keep null across the parcel, while message, oaid and
        // extendedJsonDataBean turn a null read into empty.
        out.writeString(token)
        out.writeString(unionId)
        out.writeString(oaid)
        out.writeInt(if (welComeHasFinished) 1 else 0)
        out.writeInt(if (isFirstInit) 1 else 0)
        out.writeInt(if (hasNotifyFinished) 1 else 0)
        out.writeInt(if (isGameUpdateCanceled) 1 else 0)
        out.writeInt(cloudRealNameAuthMode)
        out.writeInt(if (mode2IsRealName) 1 else 0)
        // remainSeconds goes through writeValue so a missing count stays null; a plain writeLong
        // would force a number.
        out.writeValue(remainSeconds)
        out.writeInt(frequency)
        out.writeString(extendedJsonDataBean)
    }

    class Creator : Parcelable.Creator<ResultFallbackBean> {
        @Suppress("DEPRECATION")
        override fun createFromParcel(parcel: Parcel): ResultFallbackBean {
            // The loader lets readParcelable find the ApiException class; a null result falls back
            // to ApiException.SUCCESS_RESULT, the constructor default.
            val loader = ResultFallbackBean::class.java.classLoader
            return ResultFallbackBean(
                parcel.readParcelable(loader) ?: ApiException.SUCCESS_RESULT,
                parcel.readString() ?: "",
                parcel.readString(),
                parcel.readString(),
                parcel.readString() ?: "",
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt(),
                parcel.readInt() != 0,
                parcel.readValue(loader) as Long?,
                parcel.readInt(),
                parcel.readString() ?: ""
            )
        }

        override fun newArray(size: Int): Array<ResultFallbackBean?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ResultFallbackBean> = Creator()
    }
}
