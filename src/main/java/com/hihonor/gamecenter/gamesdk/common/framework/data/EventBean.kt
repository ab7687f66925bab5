/*
 * A Parcelable of two strings, written and read in the order eventId, eventData; both sides must
 * change together.
 */
package com.hihonor.gamecenter.gamesdk.common.framework.data

import android.os.Parcel
import android.os.Parcelable

/**
 * Body of server_report_data: one event and its data as JSON text.
 */
data class EventBean(
    val eventId: String = "",
    val eventData: String = ""
) : Parcelable {
    override fun describeContents(): Int = 0

    /**
     * Nothing here parses eventData; it crosses as plain text.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(eventId)
        out.writeString(eventData)
    }

    class Creator : Parcelable.Creator<EventBean> {
        @Suppress("DEPRECATION")
        override fun createFromParcel(parcel: Parcel): EventBean {
            // Null reads become empty strings, matching the defaults.
            return EventBean(
                parcel.readString() ?: "",
                parcel.readString() ?: ""
            )
        }

        override fun newArray(size: Int): Array<EventBean?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EventBean> = Creator()
    }
}
