package com.hihonor.gamecenter.gamesdk.common.framework.data

import com.google.gson.annotations.SerializedName

/**
 * The extended settings server_init's answer carries as JSON text (ResultFallbackBean.extendedJsonDataBean).
 */
data class ExtendedJsonDataBean(
    @SerializedName("riskBangcleSdkSwitch")
    val riskBangcleSdkSwitch: Boolean? = null,
    @SerializedName("riskBangcleTraceId")
    val riskBangcleTraceId: String? = null,
    @SerializedName("bangcleReInitCount")
    val bangcleReInitCount: Int = 0,
    @SerializedName("bindMode")
    val bindMode: Int = 0,
    @SerializedName("loginSessionToken")
    val loginSessionToken: String = "",
    @SerializedName("openId")
    val openId: String = "",
    @SerializedName("unionId")
    val unionId: String = "",
    @SerializedName("loginTraceId")
    val loginTraceId: String = "",
    @SerializedName("displayName")
    val displayName: String = "",
    @SerializedName("headPictureURL")
    val headPictureURL: String = ""
)
