/*
 * Carries one preference key plus, for each of five value types, an optional value and an optional
 * default through a Parcel. writeToParcel and the Creator use the same eleven-slot order, and
 * unset slots travel as null.
 */
package com.hihonor.gamecenter.gamesdk.common.framework.data

import android.os.Parcel
import android.os.Parcelable

/**
 * Body of client_put_sp (value slots) and client_get_sp (default slots), and the answer of client_get_sp (value slots). Only one type's slots are set.
 */
data class PreferenceBean(
    val key: String = "",
    val valueLong: Long? = null,
    val defaultLong: Long? = null,
    val valueString: String? = null,
    val defaultString: String? = null,
    val valueInt: Int? = null,
    val defaultInt: Int? = null,
    val valueBoolean: Boolean? = null,
    val defaultBoolean: Boolean? = null,
    val valueFloat: Float? = null,
    val defaultFloat: Float? = null
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(key)
        // writeValue stores a type tag with each boxed value and also records null, so an empty
        // slot comes back null rather than 0 or false, which writeLong could not express.
        out.writeValue(valueLong)
        out.writeValue(defaultLong)
        out.writeString(valueString)
        out.writeString(defaultString)
        out.writeValue(valueInt)
        out.writeValue(defaultInt)
        out.writeValue(valueBoolean)
        out.writeValue(defaultBoolean)
        out.writeValue(valueFloat)
        out.writeValue(defaultFloat)
    }

    class Creator : Parcelable.Creator<PreferenceBean> {
        @Suppress("DEPRECATION")
        override fun createFromParcel(parcel: Parcel): PreferenceBean {
            // readValue takes a class loader; each result is cast to the boxed type of its slot,
            // so a read order that differs from writeToParcel makes a cast throw or lands a value
            // in the wrong slot.
            val loader = PreferenceBean::class.java.classLoader
            return PreferenceBean(
                parcel.readString() ?: "",
                parcel.readValue(loader) as Long?,
                parcel.readValue(loader) as Long?,
                parcel.readString(),
                parcel.readString(),
                parcel.readValue(loader) as Int?,
                parcel.readValue(loader) as Int?,
                parcel.readValue(loader) as Boolean?,
                parcel.readValue(loader) as Boolean?,
                parcel.readValue(loader) as Float?,
                parcel.readValue(loader) as Float?
            )
        }

        override fun newArray(size: Int): Array<PreferenceBean?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PreferenceBean> = Creator()
    }
}
