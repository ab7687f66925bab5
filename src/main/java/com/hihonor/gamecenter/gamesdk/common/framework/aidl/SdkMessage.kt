/*
 * writeToParcel and Creator.createFromParcel must keep the same field order: action, header, body.
 */
package com.hihonor.gamecenter.gamesdk.common.framework.aidl

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

/**
 * One message between the SDK and the core: the action name, the header (who sends it and its
 * settings) and the body bundle, whose data sits under "msg_body_data".
 */
class SdkMessage(
    val action: String,
    val header: Bundle,
    val bundle: Bundle
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(action)
        out.writeBundle(header)
        out.writeBundle(bundle)
    }

    /**
     * Prints only the action, which keeps the header and body out of logs.
     */
    override fun toString(): String = "SdkMessage(action=$action)"

    class Creator : Parcelable.Creator<SdkMessage> {
        override fun createFromParcel(parcel: Parcel): SdkMessage {
            // Reading with this class's loader lets the bundles unparcel the classes that this
            // loader can see.
            val loader = SdkMessage::class.java.classLoader
            // A missing action becomes an empty string and a null bundle becomes an empty Bundle,
            // so no field is null after reading.
            return SdkMessage(
                parcel.readString() ?: "",
                parcel.readBundle(loader) ?: Bundle(),
                parcel.readBundle(loader) ?: Bundle()
            )
        }

        override fun newArray(size: Int): Array<SdkMessage?> = arrayOfNulls(size)
    }

    companion object {
        const val KEY_BODY = "msg_body_data"

        @JvmField
        val CREATOR: Parcelable.Creator<SdkMessage> = Creator()
    }
}
