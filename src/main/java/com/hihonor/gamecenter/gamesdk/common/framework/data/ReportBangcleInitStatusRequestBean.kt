package com.hihonor.gamecenter.gamesdk.common.framework.data

import com.google.gson.annotations.SerializedName

/**
 * The risk engine's init status, sent as JSON text in server_report_bangcle_init_status.
 */
data class ReportBangcleInitStatusRequestBean(
    @SerializedName("sdkInitStatus")
    val sdkInitStatus: Int = 0,
    @SerializedName("message")
    val message: String? = null,
    @SerializedName("riskBangcleTraceId")
    val riskBangcleTraceId: String? = null
)
