package com.hihonor.gamecenter.gamesdk.common.framework.data

import com.google.gson.annotations.SerializedName

/**
 * The init status as reported on: the status code and its description.
 */
data class ReportBangcleInitStatusResultBean(
    @SerializedName("sdkInitStatus")
    val sdkInitStatus: Int = 0,
    @SerializedName("message")
    val message: String? = null
)
