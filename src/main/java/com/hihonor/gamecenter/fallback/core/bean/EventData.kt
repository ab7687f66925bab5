/*
 * Carries an event's outcome as JSON. success defaults to 1, the same value as
 * INIT_STATUS_SUCCESS, and failedReason stays null unless set.
 */
package com.hihonor.gamecenter.fallback.core.bean

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class EventData(
    @Expose
    @SerializedName("success")
    var success: Int = 1,
    @Expose
    @SerializedName("failedReason")
    var failedReason: String? = null,
    ) {
    companion object {
        const val INIT_STATUS_FAIL = 0
        const val INIT_STATUS_SUCCESS = 1
    }
}
