package com.hihonor.gamecenter.fallback.core.bean

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.hihonor.gamecenter.fallback.core.bean.beanBase.BaseReqs

/**
 * Asks for the account-service APK newer than versionCode for the device's country.
 */
data class ApkInfoReq(
    @Expose
    @SerializedName("versionCode")
    var versionCode: Int = 0,
    @Expose
    @SerializedName("countryCode")
    var countryCode: String = "",
) : BaseReqs()
