/*
 * Parcelable carrying a package name, an activity name and a task queue key. They are written in
 * this order, and Creator reads them back in the same order.
 */
package com.hihonor.gamecenter.gamesdk.common.framework.data

import android.os.Parcel
import android.os.Parcelable

data class DialogActivityBean(val packageName:String,val activityName:String,val taskQueueKey:Int):
    Parcelable{
    override fun describeContents(): Int =0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(packageName)
        out.writeString(activityName)
        out.writeInt(taskQueueKey)
    }

    class Creator : Parcelable.Creator<DialogActivityBean>{
        override fun createFromParcel(parcel: Parcel): DialogActivityBean {
            // Both strings use !!, so a null string in the parcel throws NullPointerException
            // instead of building the bean.
            return DialogActivityBean(parcel.readString()!!,parcel.readString()!!,parcel.readInt())
        }

        override fun newArray(size: Int): Array<DialogActivityBean?> {
            return arrayOfNulls(size)
        }
    }

    companion object{
        @JvmField
        val CREATOR: Parcelable.Creator<DialogActivityBean> = DialogActivityBean.Creator()
    }
}
